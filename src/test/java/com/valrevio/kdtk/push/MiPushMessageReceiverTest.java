package com.valrevio.kdtk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A pushed message is handed on to the app's message receiver and reported to the push service as
 * received, and as clicked when the user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MiPushMessageReceiverTest {

    private TestApp session;

    @Before
    public void signIn() throws Exception {
        session = new TestApp("/standin/purchase.json");
        TestApp.signIn("13812000001", "buyer12");
    }

    @After
    public void tearDown() {
        session.stop();
    }

    /**
     * Polls until the server holds a pushcount row for the pushId, then returns the first such
     * row. A read made before the report arrives would otherwise hit get(0) on an empty list.
     */
    private JSONObject counts(long pushId) throws Exception {
        JSONObject query = new JSONObject();
        query.put("pushId", pushId);
        TestApp.waitUntil(1000, 0, () -> !session.server.find("pushcount", query).isEmpty());
        return session.server.find("pushcount", query).get(0);
    }

    @Test
    public void aMessageIsHandedOnAndReportedReceivedThenClicked() throws Exception {
        String content = "{\"pushId\": 1261, \"msg_type\": 2, \"bookId\": 1211}";
        new MiPushMessageReceiver().onReceivePassThroughMessage(session.app, new MiPushMessage("mi-1261", content));

        Intent handedOn = null;
        // Only broadcasts with an explicit component naming NewPushMessageReceiver count, and the
        // last such one is kept. The null check skips implicit broadcasts before getClassName is
        // reached.
        for (Intent broadcast : shadowOf(session.app).getBroadcastIntents()) {
            if (broadcast.getComponent() != null
                    && NewPushMessageReceiver.class.getName().equals(broadcast.getComponent().getClassName())) {
                handedOn = broadcast;
            }
        }
        assertNotNull(handedOn);
        // The JSON fields come back as typed extras: msg_type 2 as an int, bookId 1211 as a long.
        assertEquals(2, handedOn.getIntExtra("msg_type", 0));
        assertEquals(1211L, handedOn.getLongExtra("bookId", 0));
        assertEquals(1, counts(1261).getIntValue("received"));

        new PushClickedReportReceiver().onReceive(session.app, new Intent().putExtra("message", content));
        // The clicked count is written after onReceive returns, so the test waits for it to become
        // nonzero before checking that it is exactly 1.
        TestApp.waitUntil(1000, 0, () -> counts(1261).getIntValue("clicked") != 0);
        assertEquals(1, counts(1261).getIntValue("clicked"));
        // received staying at 1 shows that the click report does not also count as a second
        // receipt.
        assertEquals(1, counts(1261).getIntValue("received"));
    }
}
