package com.valrevio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.f.a.d.j;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * The feedback chat (reached by its intent): a user's text and picture reach customer service, and
 * customer service answers in the user's conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerConversationActivityTest {

    /**
     * Each test creates its own session, so every test must assign it before tearDown calls stop.
     */
    private TestApp session;
    /** The pom's closed local port, set back after the test. */
    private final String uploadHost = System.getProperty(j.UPLOAD_HOST_PROPERTY);

    /**
     * System.setProperty throws NullPointerException on a null value, so the upload host property
     * must already be set when the class is constructed.
     */
    @After
    public void tearDown() {
        System.setProperty(j.UPLOAD_HOST_PROPERTY, uploadHost);
        session.stop();
    }

    private CustomerConversationActivity open(Integer role, long conversationId) {
        Intent intent = new Intent(session.app, CustomerConversationActivity.class);
        intent.putExtra("role", role.intValue());
        intent.putExtra("conversationId", conversationId);
        return Robolectric.buildActivity(CustomerConversationActivity.class, intent).setup().get();
    }

    private List<JSONObject> messages(long userId) {
        JSONObject query = new JSONObject();
        query.put("userId", userId);
        return session.server.find("usersuggestionservice", query);
    }

    private static void send(Activity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.editText)).setText(text);
        chat.findViewById(R.id.button).performClick();
        // The short settle only lets the click's queued work start. Callers still poll the server,
        // because the request may not have arrived yet.
        TestApp.settle(1);
    }

    @Test
    public void aUsersTextAndPictureReachCustomerService() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
        System.setProperty(j.UPLOAD_HOST_PROPERTY, session.server.getUploadHost());
        CustomerConversationActivity chat = open(UserSuggestionDTO.USERSUGGESTION_ROLE_USER, 0L);

        // Text of only spaces is refused with a toast and stores nothing, which the later check of
        // exactly 2 records also confirms.
        send(chat, "  ");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

        send(chat, "点读没有声音");
        // The signed-in buyer's messages are stored under user id 1201.
        TestApp.waitUntil(1000, 0, () -> !messages(1201).isEmpty());
        TestApp.waitForText(chat.findViewById(R.id.listView), "点读没有声音");

        // A 40 by 30 red PNG is written to the cache dir to serve as the picture the album
        // returns.
        File picture = new File(chat.getCacheDir(), "shot.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        chat.findViewById(R.id.iv_choose_picture).performClick();
        Dialog options = ShadowDialog.getLatestDialog();
        // Choosing the album option starts an activity. The test answers it with RESULT_OK and a
        // "path" extra pointing at the PNG, in place of a real album screen.
        TestApp.tap(options.getWindow().getDecorView(), "从相册选择", false);
        Intent toAlbum = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
        // The picture has to be uploaded before its record exists, so this wait is longer than the
        // one for text.
        TestApp.waitUntil(2000, 0, () -> messages(1201).size() >= 2);

        List<JSONObject> sent = messages(1201);
        assertEquals(2, sent.size());
        assertEquals("点读没有声音", sent.get(0).getString("content"));
        JSONObject image = sent.get(1);
        assertEquals(UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG, image.getInteger("contentType"));
        // The picture carries the same converId as the text, so both messages sit in one
        // conversation.
        assertEquals(sent.get(0).getLong("converId"), image.getLong("converId"));
        String address = image.getString("content");
        assertTrue(address, address.startsWith(session.server.getHost() + "/files/"));
        InputStream stored = new URL(address).openStream();
        assertTrue(stored.read() >= 0);
        stored.close();
    }

    @Test
    public void anyWordingOfAUsersTextIsSent() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
        CustomerConversationActivity chat = open(UserSuggestionDTO.USERSUGGESTION_ROLE_USER, 0L);

        send(chat, "搞死你");
        TestApp.waitUntil(1000, 0, () -> !messages(1201).isEmpty());

        // The content is stored exactly as typed, with no word filtered or replaced.
        assertEquals("搞死你", messages(1201).get(0).getString("content"));
    }

    @Test
    public void customerServiceAnswersInTheUsersConversation() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000002", "service12");
        // Customer service opens the buyer's conversation 1241 and waits for its existing message
        // before replying.
        CustomerConversationActivity chat = open(UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER, 1241L);
        TestApp.waitForText(chat.findViewById(R.id.listView), "书打不开");

        send(chat, "请更新到最新版本");
        // The reply is stored under the conversation owner's id 1203, not the replier's. That
        // owner therefore ends with two records: the original message and the reply.
        TestApp.waitUntil(1000, 0, () -> messages(1203).size() >= 2);

        JSONObject reply = messages(1203).get(1);
        assertEquals("请更新到最新版本", reply.getString("content"));
        assertEquals(1, reply.getIntValue("reply"));
        assertEquals(Long.valueOf(1202), reply.getLong("replyUid"));
        // The reply is marked with reply 1 and replyUid 1202, the customer-service account, and
        // the conversation's replyStatus becomes 1.
        assertEquals(1, session.server.byId("usersuggestionconversationservice", 1241L).getIntValue("replyStatus"));
    }
}
