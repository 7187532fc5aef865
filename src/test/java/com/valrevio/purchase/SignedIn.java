package com.valrevio.purchase;

import static org.robolectric.Shadows.shadowOf;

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

/**
 * For the purchase, feedback, push and bug-report tests: the stand-in server with
 * standin/purchase.json, the app pointed at it, and a user signed in on the login screen.
 */
public class SignedIn {

    public final StandInServer server;
    public final Application app;
    /** Where signing in led (the home tabs). */
    public final Intent home;

    public SignedIn(String phone, String password) throws Exception {
        server = StandInServer.start(0, new File(SignedIn.class.getResource("/standin/purchase.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount(phone);
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword(password);
        login.findViewById(R.id.login).performClick();
        home = nextStarted();
        if (home == null) {
            throw new AssertionError("not signed in as " + phone);
        }
    }

    public void stop() {
        server.stop();
    }

    /** Lets the main thread run while the network answers. */
    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The next screen the app starts, waiting for the network; null when none comes. */
    public Intent nextStarted() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            settle(1);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** Waits until the view shows the text. */
    public static List<String> waitForText(View view, String text) throws InterruptedException {
        List<String> texts = shownTexts(view);
        for (int i = 0; i < 1000 && !texts.contains(text); i++) {
            settle(1);
            texts = shownTexts(view);
        }
        return texts;
    }

    /** Taps the shown text view whose text begins so; false when there is none. */
    public static boolean clickText(View view, String begins) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(begins)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), begins)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
