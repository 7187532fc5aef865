package com.valrevio.kdtk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrevio.base.AppConfig;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.LoginMultiActivity;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The stand-in server with the study area's data (standin/study.json) and its user signed in. */
public class StudySession {

    public final StandInServer server;
    public final Application app;

    public StudySession() throws Exception {
        server = StandInServer.start(0, new File(getClass().getResource("/standin/study.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount("13800001010");
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword("study10");
        login.findViewById(R.id.login).performClick();
        if (nextStarted() == null) {
            throw new AssertionError("sign-in did not reach the home tabs");
        }
    }

    public void stop() {
        server.stop();
    }

    /** Lets the main looper run while the network answers. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next screen the app starts, waiting for the network up to ten seconds. */
    public Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(1);
        }
        return null;
    }

    /** Starts the screen of an intent the app sent, as Android would, and lets it load. */
    public <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(60);
        return activity;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView(), new ArrayList<String>());
    }

    /** The texts a view shows. */
    public static List<String> texts(View view, List<String> texts) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
        return texts;
    }
}
