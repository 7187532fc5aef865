package com.valrevio.zzm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valrevio.TestApp;
import com.valrevio.base.AppConfig;
import com.valrevio.zzm.activity.AppStartActivity;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * Starts the program as its users do, with Robolectric as the Android host: the stand-in server
 * with a data file, then ZzmApplication and the launcher AppStartActivity, following the app to
 * the screen it reaches, printing that screen and the texts it shows, and drawing it to a PNG.
 * With -Dstart.phone and -Dstart.password it then signs in on the login screen it reached.
 * Not a test of its own (its name keeps it out of the test run): see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        String data = System.getProperty("start.data", "src/test/resources/standin/start.json");
        StandInServer server = StandInServer.start(Integer.getInteger("start.port", 0), new File(data));
        System.setProperty(AppConfig.HOST_PROPERTY, server.getHost());
        System.out.println("stand-in server at " + server.getHost() + " with " + data);
        // What a user allows when the app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try {
            Activity screen = Robolectric.buildActivity(AppStartActivity.class).setup().get();
            show(screen);
            screen = follow(screen, 5000);
            String phone = System.getProperty("start.phone");
            if (phone != null && screen.findViewById(R.id.account) instanceof AccountItemView) {
                ((AccountItemView) screen.findViewById(R.id.account)).setAccount(phone);
                ((PasswordItemView) screen.findViewById(R.id.pwd)).setPassword(System.getProperty("start.password", ""));
                screen.findViewById(R.id.login).performClick();
                follow(screen, 5000);
            }
        } finally {
            server.stop();
        }
    }

    /** Waits for the screen the given one starts, opens it and shows it; the same screen if none. */
    private static Activity follow(Activity from, long waitMs) throws Exception {
        Intent next = null;
        for (long t = 0; t < waitMs && next == null; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return from;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        show(activity);
        return activity;
    }

    private static void show(Activity screen) {
        View root = screen.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        for (String text : TestApp.texts(root)) {
            if (text.length() > 0) {
                texts.append(texts.length() > 0 ? " | " : "").append(text);
            }
        }
        System.out.println("screen: " + screen.getClass().getName());
        System.out.println("shows:  " + texts);
        try {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target", screen.getClass().getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("drawn:  " + png.getPath());
        } catch (Throwable e) {
            System.out.println("not drawn: " + e);
        }
    }
}
