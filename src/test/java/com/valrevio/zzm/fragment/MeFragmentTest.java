package com.valrevio.zzm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.valrevio.feedback.ConversationListActivity;
import com.valrevio.feedback.FeedBackConversationActivity;
import com.valrevio.TestApp;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.HomeTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Me → 联系客服 opens the user's feedback chat, and for customer service the users' conversations. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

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
        TestApp.settle(30);
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MeFragment) {
                fragment.getView().findViewById(R.id.item_service).performClick();
            }
        }
        return TestApp.nextStarted();
    }

    @Test
    public void anOrdinaryUserGetsTheFeedbackChat() throws Exception {
        Intent next = tapCustomerService("13812000001", "buyer12");

        assertEquals(FeedBackConversationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void customerServiceGetsTheUsersConversations() throws Exception {
        Intent next = tapCustomerService("13812000002", "service12");

        assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class, next).setup().get();
        List<String> shown = TestApp.waitForText(list.getWindow().getDecorView(), "书打不开");
        assertTrue(shown.toString(), shown.contains("书打不开"));
    }
}
