package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valrevio.TestApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import standin.StandInServer;

/** The program's start: ZzmApplication, then the launcher AppStartActivity and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class AppStartActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestApp.startServer("/standin/start.json");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void aVisitorLandsOnTheLoginScreen() {
        Robolectric.buildActivity(AppStartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMultiActivity.class.getName(), next.getComponent().getClassName());
    }
}
