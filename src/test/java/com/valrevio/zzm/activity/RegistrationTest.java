package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.base.AppConfig;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import standin.StandInServer;

/** Registration's three steps (mobile, SMS code, password) make an account that can sign in. */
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
        System.clearProperty(AppConfig.HOST_PROPERTY);
    }

    private static Intent next() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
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
    public void threeStepsMakeAnAccountThatSignsIn() throws Exception {
        Intent fromLogin = new Intent();
        fromLogin.putExtra("isRegister", true);
        RegisterStepOneActivity one = open(RegisterStepOneActivity.class, fromLogin);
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
        for (int i = 0; i < 300 && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());

        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount(MOBILE);
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword("newpass9");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeTabActivity.class.getName(), next().getComponent().getClassName());
    }
}
