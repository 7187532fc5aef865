package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.common.WebActivity;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.AdServerStandIn;
import standin.StandInServer;

/**
 * The start screen's ad: a poster the server offers is fetched on one start and shown on the next,
 * with a countdown; its skip button and a click on it are handled as AppStartActivity says.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashPosterTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private AdServerStandIn files;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer("/standin/start.json");
        File dir = folder.newFolder();
        Files.write(new File(dir, "poster.png").toPath(), new byte[] {1, 2, 3});
        files = AdServerStandIn.start(0, "{}", dir);

        JSONObject poster = poster("开学季", files.getHost() + "/files/poster.png");
        poster.put("actionContent", "http://127.0.0.1:9/autumn");
        server.insert("bannerservice", poster);

        // The first start asks for the poster and keeps it for the next start.
        Robolectric.buildActivity(AppStartActivity.class).setup();
        SharedPreferenceStoreManager store = AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
        TestApp.waitUntil(1000, 10, () -> store.getSharedVal("poster") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) {
            // the first start's way on to the login screen
        }
    }

    @After
    public void tearDown() {
        files.stop();
        server.stop();
    }

    private static String next() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theKeptPosterCountsDownAndItsSkipAndClickLeaveTheStartScreen() {
        ActivityController<AppStartActivity> start = Robolectric.buildActivity(AppStartActivity.class).setup();
        TextView skip = (TextView) start.get().findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, start.get().findViewById(R.id.rl_advert).getVisibility());
        assertEquals("3 跳过", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("2 跳过", skip.getText().toString());

        skip.performClick();
        assertEquals(LoginMultiActivity.class.getName(), next());

        AppStartActivity again = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        again.findViewById(R.id.rl_advert).performClick();
        // The poster's page is opened after the way on (the most recent start comes first).
        assertEquals(WebActivity.class.getName(), next());
        assertEquals(LoginMultiActivity.class.getName(), next());
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPosterWhoseImageIsNotServedIsNotKept() throws Exception {
        SharedPreferenceStoreManager store = AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
        for (JSONObject banner : server.find("bannerservice", new JSONObject())) {
            server.remove("bannerservice", banner.getLong("id"));
        }
        store.putShareVal("poster", null);
        JSONObject poster = poster("寒假", files.getHost() + "/files/winter.png");
        server.insert("bannerservice", poster);

        // The image answers 404: the next start must not take the error page for the poster.
        Robolectric.buildActivity(AppStartActivity.class).setup();
        TestApp.waitUntil(1000, 10, () -> store.getSharedVal("poster") != null);
        assertNull(store.getSharedVal("poster"));
    }

    /** A start-screen poster (location 1) shown from an hour ago to an hour from now. */
    static JSONObject poster(String name, String imgUrl) {
        JSONObject poster = new JSONObject();
        poster.put("name", name);
        poster.put("imgUrl", imgUrl);
        poster.put("location", 1);
        poster.put("startTime", System.currentTimeMillis() - 3600000L);
        poster.put("endTime", System.currentTimeMillis() + 3600000L);
        return poster;
    }
}
