package com.valrevio.kdtk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.nordaza.ads.banner.BannerAdView;
import com.valrevio.TestApp;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.ResourceDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import standin.AdServerStandIn;
import standin.StandInServer;

/**
 * The video player of a book's videos asks the app's server for the book's banner unit, and the
 * ad SDK's BannerAdView shows that unit's banner from the ad server above the list; a unit the ad
 * server has no ad for shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerBannerTest {

    /**
     * Book id matched by the resourcead row that setUp inserts for unit zzm-video-2.
     */
    private static final long BOOK = 913001L;

    private StandInServer server;
    private AdServerStandIn ads;
    private String adServerSetting;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer("/standin/start.json");
        JSONObject config = new JSONObject();
        config.put("openAd", true);
        server.insert("userconfig", config);
        JSONObject unit = new JSONObject();
        unit.put("bookId", BOOK);
        unit.put("adUnitId", "zzm-video-2");
        server.insert("resourcead", unit);
        // The ad's image and click paths are relative. aBookVideoShowsTheBooksBanner expects the
        // image path prefixed with ads.getHost().
        ads = AdServerStandIn.start(0, "{\"zzm-video-2\": [{\"adId\": \"b1\", \"imageUrl\": \"/files/banner.png\","
                + " \"clickUrl\": \"/files/landing.html\"}]}", null);
        // Saves the property's earlier value so tearDown can put it back after the test.
        adServerSetting = System.getProperty(AdServerStandIn.SERVER_PROPERTY);
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, ads.getHost());

        Application app = RuntimeEnvironment.getApplication();
        TestApp.login("13800000007", "reader7").findViewById(R.id.login).performClick();
        // The login click is followed by loading the user config. The test waits until openAd has
        // reached AppSettings before any player opens.
        TestApp.waitUntil(1000, 10, () -> AppSettings.getInstance().isOpenAd());
        // Drains the screens the login started, so play's getNextStartedActivity returns the
        // player's intent and not one of them.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the way on to the home tabs
        }
    }

    @After
    public void tearDown() {
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, adServerSetting);
        ads.stop();
        server.stop();
    }

    /** Opens the video player on a video of the book, as the book's pages open it. */
    private static VideoPlayerActivity play(long bookId, long videoId) {
        ResourceDTO video = new ResourceDTO();
        video.setId(videoId);
        video.setBookId(bookId);
        video.setTitle("第一课 视频");
        video.setMediaType(2);
        Application app = RuntimeEnvironment.getApplication();
        // Starts the player with a single item at index 0, marked as coming from a book.
        // Robolectric only records the start, so the intent is taken back and built into a resumed
        // activity with setup.
        VideoPlayerLauncher.start(app, Collections.singletonList(new PlayItem(video)), 0, VideoPlayerLauncher.FROM_BOOK);
        Intent toPlayer = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(VideoPlayerActivity.class, toPlayer).setup().get();
    }

    @Test
    public void aBookVideoShowsTheBooksBanner() throws Exception {
        VideoPlayerActivity player = play(BOOK, 913002L);

        BannerAdView shown = null;
        // Advances the looper one tick at a time, up to 1000 times, until a BannerAdView appears
        // anywhere in the player's window.
        for (int i = 0; i < 1000 && shown == null; i++) {
            TestApp.tick(1);
            shown = TestApp.first(player.getWindow().getDecorView(), BannerAdView.class);
        }
        assertNotNull("the banner is in the player's screen", shown);
        assertEquals(View.VISIBLE, ((View) shown.getParent()).getVisibility());
        // The banner's first child is a WebView. The HTML it loaded must name the image by the ad
        // server's absolute URL.
        String page = shadowOf((WebView) shown.getChildAt(0)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains(ads.getHost() + "/files/banner.png"));
        JSONObject unit = server.find("resourcead", new JSONObject()).get(0);
        // The app's server counts one show on the unit's row, so the player looked the unit up
        // exactly once.
        assertEquals(1, unit.getIntValue("shows"));
    }

    @Test
    public void aBookWhoseUnitHasNoAdShowsNoBanner() throws Exception {
        JSONObject unit = new JSONObject();
        unit.put("bookId", 913003L);
        unit.put("adUnitId", "zzm-video-3");
        // insert returns the stored row with its id. held is used to read that same row back
        // inside the wait.
        final long held = server.insert("resourcead", unit).getLongValue("id");
        VideoPlayerActivity player = play(913003L, 913004L);

        // the player asked the app's server for the book's unit, and the ad server had no ad for it
        assertTrue(TestApp.waitUntil(1000, 10, () -> server.byId("resourcead", held).getIntValue("shows") == 1));
        assertTrue(TestApp.waitUntil(1000, 10, () -> ShadowLog.getLogsForTag("NordazaAds").stream()
                .anyMatch(log -> log.msg.equals("requestAd zzm-video-3 failed: no ad"))));
        TestApp.tick(2); // the SDK's answer reaches the player
        // Even after the SDK's failure reaches the player, no BannerAdView is added to its window.
        assertNull(TestApp.first(player.getWindow().getDecorView(), BannerAdView.class));
        // The ad server records no events, as no ad was served for this unit.
        assertTrue(ads.events().isEmpty());
    }
}
