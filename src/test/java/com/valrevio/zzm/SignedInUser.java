package com.valrevio.zzm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * For tests: the stand-in server with a data file, the app pointed at it, and a user signed in on
 * the login screen; what a screen shows; waiting while the network answers.
 */
public class SignedInUser {

    public final StandInServer server;

    public SignedInUser(String dataFile, String phone, String password) throws Exception {
        server = StandInServer.start(0, new File(SignedInUser.class.getResource(dataFile).toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount(phone);
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword(password);
        login.findViewById(R.id.login).performClick();
        Intent toHome = null;
        for (int i = 0; i < 1000 && toHome == null; i++) {
            settle(1);
            toHome = shadowOf(app).getNextStartedActivity();
        }
        if (toHome == null) {
            throw new AssertionError("not signed in");
        }
    }

    public void stop() {
        server.stop();
    }

    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Waits (up to ~10 s) until the activity shows the text. */
    public static List<String> waitFor(Activity activity, String text) throws InterruptedException {
        List<String> texts = shown(activity);
        for (int i = 0; i < 1000 && !texts.contains(text); i++) {
            settle(1);
            texts = shown(activity);
        }
        return texts;
    }

    public static List<String> shown(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        return shownTexts(decor, new ArrayList<String>());
    }

    private static List<String> shownTexts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    shownTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }
}
