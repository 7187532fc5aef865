/*
 * Walks the profile screen through its nick editor and its phone-change flow, and checks that each
 * change reaches both the server's userservice record for user 81 and UserManager. Setup starts
 * the server through Accounts, taps the layout_user row for reader 81 and opens UserInfoActivity;
 * each test clicks on to the next screen and opens it with Accounts.open. The phone flow is a
 * stack of fragment steps in UserBindPhoneActivity, and next() moves through them by filling the
 * top step's input, pressing its next button and waiting for a new top fragment or a toast.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.activity.UserBindPhoneActivity;
import com.valrevio.kdtk.activity.UserInfoBaseInfoActivity;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/** Me → the user's profile: the nick name and the bound phone. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    private StandInServer server;
    private UserInfoActivity profile;

    @Before
    public void openProfile() throws Exception {
        server = Accounts.startServer();
        Accounts.tapMeRow("13800000081", "reader81", R.id.layout_user);
        profile = Accounts.open(UserInfoActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEmptyNickIsRefusedAndANewOneIsSaved() throws Exception {
        profile.findViewById(R.id.item_nick).performClick();
        UserInfoBaseInfoActivity nick = Accounts.open(UserInfoBaseInfoActivity.class);
        EditText input = (EditText) nick.findViewById(R.id.edit_input);
        // Two spaces count as an empty nick, so the save must be refused with a toast.
        input.setText("  ");
        nick.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

        input.setText("小红花");
        nick.findViewById(R.id.tv_save).performClick();
        // A finishing editor is the sign that the save was taken and a result was set.
        assertTrue(nick.isFinishing());
        // Clears the refusal toast, so the toast awaited below can only come from handling the
        // result.
        ShadowToast.reset();
        // Robolectric does not hand one activity's result to another on its own, so the editor's
        // result code and intent are passed to the profile by hand.
        shadowOf(profile).receiveResult(nick.getIntent(), shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        Accounts.awaitToast();

        assertEquals("小红花", server.byId("userservice", 81L).getString("nick"));
        assertEquals("小红花", UserManager.getInstance().getUserNick());
    }

    /** The screen's current step (the fragment added last). */
    private static View step(UserBindPhoneActivity bind) {
        // getFragments keeps the order in which the fragments were added, so the last entry is the
        // step on top.
        List<Fragment> fragments = bind.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getView();
    }

    /**
     * A null input presses next without typing anything, as on the last step of the phone flow.
     */
    private static void next(UserBindPhoneActivity bind, String input) throws Exception {
        if (input != null) {
            ((EditText) step(bind).findViewById(R.id.et_input)).setText(input);
        }
        // Kept by identity, so the wait below can tell a new step from the one that was already
        // showing.
        final Fragment before = bind.getSupportFragmentManager().getFragments()
                .get(bind.getSupportFragmentManager().getFragments().size() - 1);
        step(bind).findViewById(R.id.btn_next).performClick();
        Accounts.await(new TestApp.Check() {
            @Override
            public boolean done() {
                List<Fragment> now = bind.getSupportFragmentManager().getFragments();
                // A toast also ends the wait, so a refused step does not hang until the timeout.
                return now.get(now.size() - 1) != before || ShadowToast.getLatestToast() != null;
            }
        });
    }

    @Test
    public void thePhoneIsChangedWithThePasswordAndTheTextedCode() throws Exception {
        profile.findViewById(R.id.view_bind_phone).performClick();
        UserPhoneDetailActivity detail = Accounts.open(UserPhoneDetailActivity.class);
        detail.findViewById(R.id.btn_change_phone).performClick();
        final UserBindPhoneActivity bind = Accounts.open(UserBindPhoneActivity.class);

        // From here on, any toast means a step was refused; the check at the end relies on this.
        ShadowToast.reset();
        // The steps in order: the password, the new number, the texted code, then a confirmation
        // with no input.
        next(bind, "reader81");
        next(bind, "13800000091");
        TestApp.settle(20);
        JSONObject query = new JSONObject();
        query.put("mobile", "13800000091");
        // The code is read from the server's smscode record for the new number; get(0) fails if no
        // code was recorded.
        next(bind, server.find("smscode", query).get(0).getString("code"));
        next(bind, null);

        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("13800000091", server.byId("userservice", 81L).getString("mobile"));
        assertEquals("13800000091", UserManager.getInstance().getPhone());
    }
}
