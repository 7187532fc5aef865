/*
 * Follows the login screen's register and forgot-password buttons through RegisterStepOneActivity,
 * RegisterStepTwoActivity and RegisterStepThreeActivity. The server is seeded from
 * /standin/start.json. Each step is built by the open helper from the intent the previous step
 * started, so the extras passed between steps reach the next screen as sent. The SMS code is read
 * back from the server's smscode records for the mobile. The final dialog's sign-in button must
 * start HomeTabActivity while the login controller created first is still alive.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.kdtk.user.Accounts;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.AccountItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.StandInServer;

/**
 * Registration from the login screen: three steps (mobile, SMS code, password) make an account, and
 * the login screen then signs in with it. Its 忘记密码 takes the same steps to a new password.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String MOBILE = "13900000009";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer("/standin/start.json");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setClass keeps the started intent and its extras and points it at the screen class
        // inside the app, so Robolectric can build it.
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void threeStepsFromTheLoginScreenMakeAnAccountThatSignsIn() throws Exception {
        ActivityController<LoginMultiActivity> login = Robolectric.buildActivity(LoginMultiActivity.class).setup();
        login.get().findViewById(R.id.btn_reg).performClick();
        Intent toOne = TestApp.nextStarted();
        assertEquals(RegisterStepOneActivity.class.getName(), toOne.getComponent().getClassName());

        RegisterStepOneActivity one = open(RegisterStepOneActivity.class, toOne);
        ((EditText) one.findViewById(R.id.et_input)).setText(MOBILE);
        one.findViewById(R.id.rl_btn).performClick();
        Intent toTwo = TestApp.nextStarted();
        assertEquals(RegisterStepTwoActivity.class.getName(), toTwo.getComponent().getClassName());

        RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class, toTwo);
        // settle lets step two send its code request before the server's records are searched.
        TestApp.settle(50);
        JSONObject sent = new JSONObject();
        sent.put("mobile", MOBILE);
        List<JSONObject> codes = server.find("smscode", sent);
        // Exactly one code must exist for the mobile, so opening step two sends one SMS.
        assertEquals(1, codes.size());
        ((EditText) two.findViewById(R.id.et_input)).setText(codes.get(0).getString("code"));
        two.findViewById(R.id.rl_btn).performClick();
        Intent toThree = TestApp.nextStarted();
        assertEquals(RegisterStepThreeActivity.class.getName(), toThree.getComponent().getClassName());

        RegisterStepThreeActivity three = open(RegisterStepThreeActivity.class, toThree);
        ((EditText) three.findViewById(R.id.et_input)).setText("newpass9");
        three.findViewById(R.id.rl_btn).performClick();
        // Polls until a dialog appears, which marks step three's request as answered.
        TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        Dialog done = ShadowDialog.getLatestDialog();
        // "立即登录" signs in on the login screen underneath with the new account.
        View signIn = TestApp.find(done.getWindow().getDecorView(), "立即登录", true);
        signIn.performClick();
        assertEquals(HomeTabActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        // The login controller is destroyed only after the dialog's button has started the home
        // tabs, because that sign-in runs on the login screen.
        login.destroy();
    }

    @Test
    public void forgottenPasswordTakesOnlyTheTextedCodeAndTheNewPasswordSignsIn() throws Exception {
        // User 83 is inserted so that forgot-password works on an existing account whose known
        // password gets replaced.
        JSONObject user = new JSONObject();
        user.put("id", 83L);
        user.put("mobile", "13800000083");
        user.put("pwd", "reader83");
        user.put("name", "小丽");
        server.insert("userservice", user);
        ActivityController<LoginMultiActivity> login = Robolectric.buildActivity(LoginMultiActivity.class).setup();
        ((AccountItemView) login.get().findViewById(R.id.account)).setAccount("13800000083");
        login.get().findViewById(R.id.btn_forgot_password).performClick();
        RegisterStepOneActivity one = open(RegisterStepOneActivity.class, TestApp.nextStarted());
        // Step one is submitted without typing, so the mobile must come from the account already
        // set on the login screen.
        one.findViewById(R.id.rl_btn).performClick();
        RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class, TestApp.nextStarted());
        final JSONObject sent = new JSONObject();
        sent.put("mobile", "13800000083");
        // Polls the server's smscode records for this mobile until step two's request has stored a
        // code.
        TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return !server.find("smscode", sent).isEmpty();
            }
        });
        String code = server.find("smscode", sent).get(0).getString("code");

        // Clearing earlier toasts makes the toast read below belong to this wrong-code attempt.
        ShadowToast.reset();
        ((EditText) two.findViewById(R.id.et_input)).setText(code.equals("1234") ? "4321" : "1234");
        two.findViewById(R.id.rl_btn).performClick();
        Accounts.awaitToast();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // A wrong code must start no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) two.findViewById(R.id.et_input)).setText(code);
        two.findViewById(R.id.rl_btn).performClick();
        RegisterStepThreeActivity three = open(RegisterStepThreeActivity.class, TestApp.nextStarted());
        ((EditText) three.findViewById(R.id.et_input)).setText("renew83");
        three.findViewById(R.id.rl_btn).performClick();
        TestApp.waitUntil(new TestApp.Check() {
            @Override
            public boolean done() {
                return ShadowDialog.getLatestDialog() != null;
            }
        });
        // The server's record for user 83 must now hold the new password.
        assertEquals("renew83", server.byId("userservice", 83L).getString("pwd"));
        // "立即登录" signs in on the login screen underneath with the new password.
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即登录", true).performClick();
        assertEquals(HomeTabActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
        login.destroy();
    }
}
