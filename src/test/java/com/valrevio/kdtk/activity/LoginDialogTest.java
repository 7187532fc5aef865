package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.zzm.activity.HomeTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The login dialog a visitor is offered (FeedbackNavigator.showLoginDialog), and its forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    private StandInServer server;
    private LoginDialog dialog;

    @Before
    public void setUp() throws Exception {
        server = Accounts.startServer();
        FeedbackNavigator.showLoginDialog(RuntimeEnvironment.getApplication(), false);
        dialog = Accounts.open(LoginDialog.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aVisitorSignsInOnTheDialog() throws Exception {
        ((EditText) dialog.findViewById(R.id.account_edit)).setText("13800000082");
        ((EditText) dialog.findViewById(R.id.securitycode_edit)).setText("reader82");
        // Clearing old toasts first means the toast awaited and read below is the one this click
        // produced.
        ShadowToast.reset();
        dialog.findViewById(R.id.submit_button).performClick();
        Accounts.awaitToast();

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Long.valueOf(82), UserManager.getInstance().getUserId());
    }

    @Test
    public void aForgottenPasswordIsResetWithTheTextedCode() throws Exception {
        dialog.findViewById(R.id.problem_happen).performClick();
        ForgotPwdActivity forgot = Accounts.open(ForgotPwdActivity.class);
        ((EditText) forgot.findViewById(1)).setText("13800000082");
        ShadowToast.reset();
        forgot.findViewById(4).performClick();
        Accounts.awaitToast();
        JSONObject query = new JSONObject();
        query.put("mobile", "13800000082");
        // The sent code is never shown on screen, so it is read from the server record for this
        // mobile; get(0) fails if none was written.
        String code = server.find("smscode", query).get(0).getString("code");

        ((EditText) forgot.findViewById(2)).setText(code);
        ((EditText) forgot.findViewById(3)).setText("again82");
        ShadowToast.reset();
        forgot.findViewById(R.id.submit_button).performClick();
        Accounts.awaitToast();

        assertEquals("恭喜您,密码找回成功", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
        // Signing in with the new password returns an intent aimed at the home tab.
        assertEquals(HomeTabActivity.class.getName(),
                Accounts.signIn("13800000082", "again82").getComponent().getClassName());
    }
}
