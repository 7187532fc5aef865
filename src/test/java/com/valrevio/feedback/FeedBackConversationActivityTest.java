/*
 * Signs in as customer service and opens FeedBackConversationActivity for conversation 1241,
 * either straight through FeedbackNavigator or by tapping that conversation's row in
 * ConversationListActivity. It then sends a reply. messagesOf lists the conversation's records by
 * converId: the seeded message comes first and the reply second.
 */
package com.valrevio.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Customer service opens a user's conversation from the conversation list and replies there. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackConversationActivityTest {

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000002", "service12");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    private List<JSONObject> messagesOf(long conversationId) {
        JSONObject query = new JSONObject();
        query.put("converId", conversationId);
        return session.server.find("usersuggestionservice", query);
    }

    @Test
    public void anyWordingOfAReplyIsSent() throws Exception {
        FeedbackNavigator.toFeedBackConversationActivity(session.app, UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER, "", "", 1241L);
        // FeedbackNavigator only starts an activity, so the test builds it from the intent that
        // was started.
        FeedBackConversationActivity chat = TestApp.open(TestApp.nextStarted(), FeedBackConversationActivity.class, 0);
        TestApp.waitForText(chat.findViewById(R.id.listView), "书打不开");

        ((EditText) chat.findViewById(R.id.editText)).setText("搞死你");
        chat.findViewById(R.id.button).performClick();
        // The send is asynchronous, so the test polls until the conversation holds the seeded
        // message plus one more.
        TestApp.waitUntil(() -> messagesOf(1241L).size() >= 2);

        assertEquals("搞死你", messagesOf(1241L).get(1).getString("content"));
    }

    @Test
    public void aReplyGoesIntoTheUsersConversation() throws Exception {
        FeedbackNavigator.toConversationListActivity(session.app);
        ConversationListActivity list = TestApp.open(TestApp.nextStarted(), ConversationListActivity.class, 0);
        TestApp.waitForText(list.getWindow().getDecorView(), "书打不开");
        // find returns the view holding the text. Climbing parents until the ListView's direct
        // child gives the row, whose position performItemClick needs.
        View row = TestApp.find(list, "书打不开");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView rows = (ListView) row.getParent();
        int position = rows.getPositionForView(row);
        // Position and id come from the ListView itself, so the item listener gets the same values
        // a real tap would give.
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
        FeedBackConversationActivity chat = TestApp.open(TestApp.nextStarted(), FeedBackConversationActivity.class, 0);
        TestApp.waitForText(chat.findViewById(R.id.listView), "书打不开");

        ((EditText) chat.findViewById(R.id.editText)).setText("请更新到最新版本");
        chat.findViewById(R.id.button).performClick();
        TestApp.waitUntil(() -> messagesOf(1241L).size() >= 2);

        List<JSONObject> messages = messagesOf(1241L);
        // Exactly 2 means the reply was stored once, alongside the seeded message.
        assertEquals(2, messages.size());
        JSONObject reply = messages.get(1);
        assertEquals("请更新到最新版本", reply.getString("content"));
        assertEquals(1, reply.getIntValue("reply"));
        // The reply belongs to the conversation owner 1203, and replyUid names the replier 1202.
        assertEquals(Long.valueOf(1203), reply.getLong("userId"));
        assertEquals(Long.valueOf(1202), reply.getLong("replyUid"));
        // waitForText returns the list's texts once the reply appears, so the reply also shows in
        // the chat.
        assertTrue(TestApp.waitForText(chat.findViewById(R.id.listView), "请更新到最新版本").contains("请更新到最新版本"));
    }
}
