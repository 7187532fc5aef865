package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.valrevio.TestApp;
import com.valrevio.zzm.bookdetail.BookDetailNewActivity;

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
        // Moves the main looper's clock ahead four seconds, so delayed steps run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginMultiActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBookDetailLinkOpensThatBooksDetailPage() throws Exception {
        TestApp.signIn("13800000007", "reader7");
        // Android hands the link to the activity whose intent filter takes its scheme
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("valnevel://bookdetail?bookId=102"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo taker = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // Confirms the manifest's intent filter sends the link to the launcher, so building
        // AppStartActivity with the link below matches where the platform delivers it.
        assertEquals(AppStartActivity.class.getName(), taker.activityInfo.name);

        Robolectric.buildActivity(AppStartActivity.class, link).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        BookDetailNewActivity detail = TestApp.open(TestApp.nextStarted(), BookDetailNewActivity.class, 30);
        assertTrue(TestApp.shows(detail, "八年级物理下册"));
    }
}
