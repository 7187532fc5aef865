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
import com.valrevio.zzm.activity.HomeTabActivity;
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
 * The reader of the book tests: the stand-in server with books.json, signed in on the login
 * screen as 13900000901, and the waits and looks a user's eyes stand for.
 */
public final class Reader {

    public static final long USER_ID = 9001L;

    private Reader() {
    }

    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0, new File(Reader.class.getResource("/standin/books.json").toURI()));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO);
        return server;
    }

    /** Signs in and opens the home tabs the login screen goes on to. */
    public static HomeTabActivity signIn() throws Exception {
        LoginMultiActivity login = Robolectric.buildActivity(LoginMultiActivity.class).setup().get();
        ((AccountItemView) login.findViewById(R.id.account)).setAccount("13900000901");
        ((PasswordItemView) login.findViewById(R.id.pwd)).setPassword("reader9");
        login.findViewById(R.id.login).performClick();
        HomeTabActivity home = open(next(), HomeTabActivity.class);
        settle(60);
        return home;
    }

    public static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits until something is there (idling the main thread while the network answers). */
    public static boolean waitFor(Check check) throws Exception {
        for (int i = 0; i < 1000; i++) {
            settle(1);
            if (check.done()) {
                return true;
            }
        }
        return false;
    }

    public interface Check {
        boolean done() throws Exception;
    }

    /** The next screen of the app it starts (not a system one); null if none in a while. */
    public static Intent next() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent[] next = new Intent[1];
        waitFor(new Check() {
            @Override
            public boolean done() {
                next[0] = shadowOf(app).getNextStartedActivity();
                if (next[0] != null && next[0].getComponent() == null) {
                    System.out.println("passed over " + next[0]);
                    next[0] = null;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the screen an intent names, as Android would. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen) throws Exception {
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent
                    + (intent == null ? "" : " " + intent.getExtras()));
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(30);
        return activity;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts a view shows. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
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
