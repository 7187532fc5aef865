/*
 * Runs AppStartActivity against two servers. One is the app's StandInServer, seeded with a
 * userconfig that turns ads on. The other is an AdServerStandIn that serves ad JSON and files from
 * a temporary folder. setUp and tearDown set and restore two system properties, the splash slot
 * name and the ad server host. A test signs in to pull the config, starts the start screen once to
 * fetch, then again to see what it shows; started drains the launched intents in order.
 */
package com.valrevio.zzm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nordaza.ads.commonlib.activity.BrowserAdActivity;
import com.nordaza.ads.splash.view.SplashAdView;
import com.valrevio.TestApp;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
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

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.AdServerStandIn;
import standin.StandInServer;

/**
 * The splash ad of the start screen, asked for under the slot the setting names: one start fetches
 * and caches it, the next shows it with its countdown, and a click opens its landing page; with no
 * ad the start screen shows its poster.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    private static final String SLOT = "zzm-start-1";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;
    private AdServerStandIn ads;
    private String adServerSetting;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer("/standin/start.json");
        JSONObject config = new JSONObject();
        config.put("openAd", true);
        server.insert("userconfig", config);
        // The previous ad server setting is kept so tearDown can put it back after startAds
        // overrides it.
        adServerSetting = System.getProperty(AdServerStandIn.SERVER_PROPERTY);
        System.setProperty(AppStartActivity.SPLASH_SLOT_PROPERTY, SLOT);
    }

    @After
    public void tearDown() {
        System.clearProperty(AppStartActivity.SPLASH_SLOT_PROPERTY);
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, adServerSetting);
        // ads is only assigned in startAds, so every test must call it.
        ads.stop();
        server.stop();
    }

    private void startAds(String adsJson) throws Exception {
        File dir = folder.newFolder();
        // An 8 × 8 PNG named splash.png gives both the ad's imageUrl and the poster a real image
        // to load.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "splash.png"));
        ads = AdServerStandIn.start(0, adsJson, dir);
        // The app finds the ad server through this property, read as the host the server reports.
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, ads.getHost());
    }

    /** Signs in on the login screen; the user's config turns the ads on. */
    private void signIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestApp.login("13800000007", "reader7").findViewById(R.id.login).performClick();
        // Waits until sign-in has fetched the user config that sets isOpenAd.
        TestApp.waitUntil(1000, 10, () -> AppSettings.getInstance().isOpenAd());
        assertTrue(AppSettings.getInstance().isOpenAd());
        // Draining the started intents empties the queue, so later calls to started see only what
        // the start screens launch.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the way on to the home tabs
        }
    }

    private static List<String> started() {
        List<String> names = new ArrayList<>();
        Intent next;
        // Each call consumes the queue, so a second call returns only activities started after the
        // first.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            names.add(next.getComponent().getClassName());
        }
        return names;
    }

    private static boolean cached() {
        // The ad counts as cached when the ads library's preferences file holds a key named by the
        // slot.
        return RuntimeEnvironment.getApplication().getSharedPreferences("nordaza_ads_splash", 0).contains(SLOT);
    }

    @Test
    public void theFirstStartCachesTheAdTheNextShowsItAndItsClickOpensTheLandingPage() throws Exception {
        startAds("{\"" + SLOT + "\": [{\"adId\": \"s1\", \"imageUrl\": \"/files/splash.png\","
                + " \"clickUrl\": \"/files/landing.html\", \"delay\": 5}]}");
        signIn();

        AppStartActivity first = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        TestApp.waitUntil(1000, 10, () -> cached());
        assertTrue("the first start caches the ad", cached());
        // The first start only fetches the ad; the ad slot stays empty.
        assertEquals(0, ((ViewGroup) first.findViewById(R.id.view_shun_fei_ad)).getChildCount());
        // Advancing by 120 lets the first start screen finish and launch the home tabs.
        TestApp.tick(120);
        assertTrue(started().contains(HomeTabActivity.class.getName()));

        AppStartActivity next = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        ViewGroup slot = (ViewGroup) next.findViewById(R.id.view_shun_fei_ad);
        assertTrue(slot.getChildAt(0) instanceof SplashAdView);
        TestApp.tick(5);
        TextView countdown = (TextView) ((ViewGroup) slot.getChildAt(0)).getChildAt(1);
        // The ad's delay is 5, so after tick(5) the countdown must read 1s to 5s, matching [1-5]s.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("[1-5]s"));

        ((ViewGroup) slot.getChildAt(0)).getChildAt(0).performClick();
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserAdActivity.class.getName(), landing.getComponent().getClassName());
        BrowserAdActivity page = Robolectric.buildActivity(BrowserAdActivity.class, landing).setup().get();
        // The WebView is the second child of the landing page's root view inside
        // android.R.id.content.
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // The relative clickUrl is resolved against the ad server's host.
        assertEquals(ads.getHost() + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
        page.onBackPressed();
        // Leaving the landing page goes on to the home tabs and finishes the start screen.
        assertEquals(HomeTabActivity.class.getName(), started().get(0));
        assertTrue(next.isFinishing());

        // Advancing time lets the ads library report its show and click events to the ad server.
        TestApp.tick(20);
        List<String> events = new ArrayList<>();
        for (JSONObject event : ads.events()) {
            events.add(event.getString("event"));
        }
        assertTrue(events.toString(), events.contains("show") && events.contains("click"));
    }

    @Test
    public void withNoAdTheStartScreenShowsItsPoster() throws Exception {
        // A null ad list gives the slot no ad, leaving the poster path.
        startAds(null);
        JSONObject poster = SplashPosterTest.poster("开学季", ads.getHost() + "/files/splash.png");
        server.insert("bannerservice", poster);
        signIn();

        Robolectric.buildActivity(AppStartActivity.class).setup();
        SharedPreferenceStoreManager store = AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
        // The first start stores the poster under the key poster; the test waits for that instead
        // of an ad cache.
        TestApp.waitUntil(1000, 10, () -> store.getSharedVal("poster") != null);
        TestApp.tick(120);
        assertTrue(started().contains(HomeTabActivity.class.getName()));

        AppStartActivity next = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) next.findViewById(R.id.view_shun_fei_ad)).getChildCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.rl_advert).getVisibility());
        // With only a poster, the skip label starts at 3, and no ad is cached for the slot.
        assertEquals("3 跳过", ((TextView) next.findViewById(R.id.tv_skip)).getText().toString());
        assertFalse(cached());
    }
}
