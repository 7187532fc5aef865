/*
 * Signs in either an ordinary user or a customer-service account on a fresh TestApp session, opens
 * the home screen's third tab and taps MeFragment's item_service row, then checks where the tap
 * leads. For the ordinary user, a message sent in the feedback chat must reach
 * usersuggestionservice under user 1201, belong to a conversation owned by that user, and show in
 * the chat. For the service account, ConversationListActivity must list a conversation containing
 * 书打不开.
 */
package com.valrevio.zzm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.valrevio.feedback.ConversationListActivity;
import com.valrevio.feedback.FeedBackConversationActivity;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.HomeTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Me → 联系客服 opens the user's feedback chat (where what they send reaches their conversation), and for customer service the users' conversations. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    /**
     * Set only in tapCustomerService, which each test calls; tearDown stops it.
     */
    private TestApp session;

    @After
    public void tearDown() {
        session.stop();
    }

    private Intent tapCustomerService(String phone, String password) throws Exception {
        session = new TestApp("/standin/purchase.json");
        Intent toHome = TestApp.signIn(phone, password);
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, toHome).setup().get();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Gives the pager time to build the fragments before they are searched.
        TestApp.settle(30);
        // Every MeFragment in the manager gets the tap, and each must already have its view.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                fragment.getView().findViewById(R.id.item_service).performClick();
            }
        }
        // The started intent is returned unopened, so each test chooses how to open it.
        return TestApp.nextStarted();
    }

    @Test
    public void anOrdinaryUserGetsTheFeedbackChatAndWhatTheySendIsStoredInTheirConversation() throws Exception {
        Intent next = tapCustomerService("13812000001", "buyer12");

        FeedBackConversationActivity chat = TestApp.open(next, FeedBackConversationActivity.class, 5);
        ((EditText) chat.findViewById(R.id.editText)).setText("怎么下载点读包");
        chat.findViewById(R.id.button).performClick();

        // Matches on both the user and the exact text sent.
        final JSONObject query = new JSONObject();
        query.put("userId", 1201L);
        query.put("content", "怎么下载点读包");
        assertTrue(TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return !session.server.find("usersuggestionservice", query).isEmpty();
            }
        }));
        // The stored suggestion's converId leads to its conversation, which must belong to user
        // 1201.
        JSONObject conversation = session.server.byId("usersuggestionconversationservice",
                session.server.find("usersuggestionservice", query).get(0).getLong("converId"));
        assertEquals(1201L, conversation.getLongValue("userId"));
        assertTrue(TestApp.waitForText(chat.getWindow().getDecorView(), "怎么下载点读包").contains("怎么下载点读包"));
    }

    @Test
    public void customerServiceGetsTheUsersConversations() throws Exception {
        Intent next = tapCustomerService("13812000002", "service12");

        // For the service account, the tap leads to the conversation list instead of a chat.
        assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class, next).setup().get();
        List<String> shown = TestApp.waitForText(list.getWindow().getDecorView(), "书打不开");
        assertTrue(shown.toString(), shown.contains("书打不开"));
    }
}
