package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.base.AppConfig;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/**
 * Registration from the login screen: three steps (mobile, SMS code, password) make an account, and
 * the login screen then signs in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private static final String MOBILE = "13900000009";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0, new File(getClass().getResource("/standin/start.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent next() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void threeStepsFromTheLoginScreenMakeAnAccountThatSignsIn() throws Exception {
        ActivityController<LoginMultiActivity> login = Robolectric.buildActivity(LoginMultiActivity.class).setup();
        login.get().findViewById(R.id.btn_reg).performClick();
        Intent toOne = next();
        assertEquals(RegisterStepOneActivity.class.getName(), toOne.getComponent().getClassName());

        RegisterStepOneActivity one = open(RegisterStepOneActivity.class, toOne);
        ((EditText) one.findViewById(R.id.et_input)).setText(MOBILE);
        one.findViewById(R.id.rl_btn).performClick();
        Intent toTwo = next();
        assertEquals(RegisterStepTwoActivity.class.getName(), toTwo.getComponent().getClassName());

        RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class, toTwo);
        idle();
        JSONObject sent = new JSONObject();
        sent.put("mobile", MOBILE);
        List<JSONObject> codes = server.find("smscode", sent);
        assertEquals(1, codes.size());
        ((EditText) two.findViewById(R.id.et_input)).setText(codes.get(0).getString("code"));
        two.findViewById(R.id.rl_btn).performClick();
        Intent toThree = next();
        assertEquals(RegisterStepThreeActivity.class.getName(), toThree.getComponent().getClassName());

        RegisterStepThreeActivity three = open(RegisterStepThreeActivity.class, toThree);
        ((EditText) three.findViewById(R.id.et_input)).setText("newpass9");
        three.findViewById(R.id.rl_btn).performClick();
        Dialog done = null;
        for (int i = 0; i < 1000 && done == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            done = ShadowDialog.getLatestDialog();
        }
        // "立即登录" signs in on the login screen underneath with the new account.
        View signIn = TestApp.find(done.getWindow().getDecorView(), "立即登录", true);
        signIn.performClick();
        assertEquals(HomeTabActivity.class.getName(), next().getComponent().getClassName());
        login.destroy();
    }
}
