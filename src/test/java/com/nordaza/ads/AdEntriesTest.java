/*
 * Robolectric tests of the ad SDK's entry points, each run against a local server from
 * AdServerStandIn that hands out the given JSON ad data and the files of a temporary folder, and
 * exposes the events it receives. setUp writes those files, starts the server, sets the server
 * property to its host and initializes AdServices with a host activity; tearDown puts the property
 * back and stops the server. Listeners append short strings to heard, and the tests wait on heard
 * or on the server's events through waitFor. Robolectric only records started activities, so the
 * tests read the next intent and build that activity themselves.
 */
package com.nordaza.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.alibaba.fastjson.JSONObject;
import com.nordaza.ads.banner.BannerAdView;
import com.nordaza.ads.banner.core.BannerAd;
import com.nordaza.ads.banner.listener.BannerAdListener;
import com.nordaza.ads.commonlib.AdServices;
import com.nordaza.ads.commonlib.activity.BrowserAdActivity;
import com.nordaza.ads.commonlib.callback.BrowserAdCallback;
import com.nordaza.ads.commonlib.util.AdUtils;
import com.nordaza.ads.instreamad.core.InStreamAd;
import com.nordaza.ads.instreamad.listener.InStreamAdListener;
import com.nordaza.ads.interstitial.core.InterstitialAd;
import com.nordaza.ads.interstitial.listener.InterstitialListener;
import com.nordaza.ads.nativead.NativeAdView;
import com.nordaza.ads.nativead.core.NativeAd;
import com.nordaza.ads.nativead.listener.NativeAdListener;
import com.nordaza.ads.video.api.FullScreenVideoAd;
import com.nordaza.ads.video.api.VideoAd;
import com.nordaza.ads.video.api.VideoAdListener;
import com.nordaza.ads.video.api.VideoAdService;
import com.nordaza.ads.video.api.WindowVideoAd;
import com.nordaza.ads.video.core.VideoActivity;
import com.nordaza.ads.video.widget.PlayButton;
import com.valrevio.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import standin.AdServerStandIn;

/**
 * Each entry of the ad SDK driven through its own public calls against the ad server stand-in: it
 * loads, shows, tells its listener and the server what happened, and opens its landing page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdEntriesTest {

    /**
     * Gives each test a fresh folder for the files the server hands out.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AdServerStandIn ads;
    private String adServerSetting;
    private Activity host;
    /**
     * Filled by each test's listeners in the order the callbacks arrive; the tests check both
     * membership and exact contents.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        File dir = folder.newFolder();
        for (String image : new String[] {"native.png", "icon.png"}) {
            // Writes two 8x8 RGB PNGs, which the ad data names under /files/.
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(dir, image));
        }
        // Every video entry in the data names /files/clip.mp4, which is written here.
        Files.write(new File(dir, "clip.mp4").toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Every image, click, video and detail path in the data is relative; the tests expect the
        // SDK to join each to the server host. zzm-native-5 names gone.png, which is never
        // written.
        ads = AdServerStandIn.start(0, "{"
                + "\"INTERSTITIAL\": [{\"adId\": \"i1\", \"imageUrl\": \"/files/native.png\", \"clickUrl\": \"/files/landing.html\"}],"
                + "\"zzm-native-4\": [{\"adId\": \"n1\", \"title\": \"新学期练习册\", \"description\": \"同步练习\","
                + " \"buttonText\": \"查看\", \"images\": [\"/files/native.png\"], \"iconUrl\": \"/files/icon.png\","
                + " \"clickUrl\": \"/files/landing.html\"}],"
                + "\"zzm-native-5\": [{\"adId\": \"n2\", \"title\": \"缺图\", \"images\": [\"/files/gone.png\"]}],"
                + "\"INSTREAMAD\": [{\"adId\": \"s1\", \"videoUrl\": \"/files/clip.mp4\", \"clickUrl\": \"/files/landing.html\"}],"
                + "\"zzm-window-8\": [{\"adId\": \"v2\", \"videoUrl\": \"/files/clip.mp4\", \"detailUrl\": \"/files/detail.html\"}],"
                + "\"VODEOAD\": [{\"adId\": \"v1\", \"videoUrl\": \"/files/clip.mp4\"}]"
                + "}", dir);
        // The previous value is saved so tearDown can restore it, and the property is set to the
        // server's host before AdServices.init.
        adServerSetting = System.getProperty(AdServerStandIn.SERVER_PROPERTY);
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, ads.getHost());
        // A set-up Activity serves as the host for init and for every view the tests attach to its
        // content.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AdServices.init(host, "zzm-key");
    }

    @After
    public void tearDown() {
        System.setProperty(AdServerStandIn.SERVER_PROPERTY, adServerSetting);
        ads.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 1000 rounds, each moving the looper clock on 10 ms and sleeping 10 ms, give about 10 s.
        // condition::call adapts the Callable to TestApp.Check.
        TestApp.waitUntil(1000, 10, condition::call);
        // waitUntil only reports whether the condition came, so checking again here turns a
        // timeout into a failed test.
        assertTrue(condition.call());
    }

    private void waitToHear(final String what) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return heard.contains(what);
            }
        });
    }

    private void waitForEvent(final String adId, final String event) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks through all events the server has received for one with both this adId and
                // this event name.
                for (JSONObject e : ads.events()) {
                    if (adId.equals(e.getString("adId")) && event.equals(e.getString("event"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Takes the next recorded intent off the queue without waiting, so each call sees a different
     * one; null when no activity was started.
     */
    private static String nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void landingPageOpened() {
        assertEquals(BrowserAdActivity.class.getName(), nextStarted());
        // BrowserAdActivity's static url must be the relative clickUrl joined to the server host.
        assertEquals(ads.getHost() + "/files/landing.html", BrowserAdActivity.url);
    }

    @Test
    public void aBannerWithNoAdTellsItsListenerBlankResponse() throws Exception {
        // The data has no banner entry. Creating the view and setting a listener is enough to
        // start a load, and failure code 201 is expected.
        BannerAdView banner = new BannerAdView(host, "zzm-banner-8");
        banner.setAdListener(new BannerAdListener() {
            public void onAdClick(BannerAd ad) {
                heard.add("click");
            }

            public void onAdClose(BannerAd ad) {
                heard.add("close");
            }

            public void onAdShowSuccess(BannerAd ad) {
                heard.add("shown");
            }

            public void onAdShowFailed(int code, BannerAd ad) {
                heard.add("failed " + code);
            }
        });
        waitToHear("failed 201");
        // Exactly one callback is heard: no show, click or close follows the failure.
        assertEquals(1, heard.size());
    }

    @Test
    public void anInterstitialShowsOverTheActivityOpensItsLinkAndClosesOnItsCloseLink() throws Exception {
        InterstitialAd interstitial = new InterstitialAd("zzm-inter-3");
        interstitial.setListener(new InterstitialListener() {
            public void onAdLoaded() {
                heard.add("loaded");
            }

            public void onAdShowSuccess() {
                heard.add("shown");
            }

            public void onAdShowFailed(int errCode) {
                heard.add("failed " + errCode);
            }

            public void onAdClose() {
                heard.add("closed");
            }

            public void onAdClick() {
                heard.add("click");
            }
        });
        interstitial.loadAd();
        waitToHear("loaded");
        // isReady is expected to hold once onAdLoaded has been heard.
        assertTrue(interstitial.isReady());

        interstitial.showAd();
        waitToHear("shown");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ad shows as a WebView inside a dialog. Its HTML holds the image path joined to the
        // host.
        WebView page = TestApp.first(dialog.getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(ads.getHost() + "/files/native.png"));

        // Calling the WebView client directly stands for the user tapping a link. An ordinary link
        // counts as a click and opens the landing page.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ads.getHost() + "/files/landing.html");
        assertTrue(heard.contains("click"));
        landingPageOpened();
        // The SDK's close link closes the dialog and tells the listener, and the server should
        // then record a close event for i1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "bidm://close");
        assertTrue(heard.contains("closed"));
        assertFalse(dialog.isShowing());
        waitForEvent("i1", "close");
    }

    /**
     * Creates a native ad for the unit, sends its callbacks into heard and starts loading. The
     * caller waits for the outcome.
     */
    private NativeAd loadNative(String unit) throws Exception {
        NativeAd nativeAd = new NativeAd(unit);
        nativeAd.setNativeAdListener(new NativeAdListener() {
            public void onReceiveAd(NativeAd ad) {
                heard.add("received");
            }

            public void onFailed(NativeAd ad, int code) {
                heard.add("failed " + code);
            }
        });
        nativeAd.loadAd();
        return nativeAd;
    }

    @Test
    public void aNativeAdGivesItsContentAndItsViewCountsShowAndClick() throws Exception {
        NativeAd nativeAd = loadNative("zzm-native-4");
        // Once received, the text fields are filled, and so are the image and icon drawables
        // loaded from the server.
        waitToHear("received");
        assertEquals("新学期练习册", nativeAd.getTitle());
        assertEquals("查看", nativeAd.getButtonContent());
        assertNotNull(nativeAd.getImages().get(0).getDrawable());
        assertNotNull(nativeAd.getIconImage().getDrawable());

        NativeAdView view = new NativeAdView(host);
        ImageView picture = new ImageView(host);
        picture.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
        view.addView(picture);
        // The view is registered before it is attached. The show event for n1 is expected once the
        // view is on the screen. A tap on the view opens the landing page and is recorded as a
        // click.
        nativeAd.registerView(view);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view);
        waitForEvent("n1", "show");
        view.performClick();
        landingPageOpened();
        waitForEvent("n1", "click");
    }

    @Test
    public void aNativeAdWhoseImageIsMissingFails() throws Exception {
        NativeAd nativeAd = loadNative("zzm-native-5");
        // gone.png was never written, so loading is expected to fail with code 2, leaving the ad
        // not ready and without a title.
        waitToHear("failed 2");
        assertFalse(nativeAd.isReady());
        assertEquals(null, nativeAd.getTitle());
    }

    @Test
    public void anInStreamAdLoadsOnWifiOnlyAndPlaysToItsEnd() throws Exception {
        InStreamAd inStream = new InStreamAd(host, "zzm-stream-5");
        inStream.setAdListener(new InStreamAdListener() {
            public void onLoadedSuccess() {
                heard.add("loaded");
            }

            public void onLoadFailed(int code) {
                heard.add("failed " + code);
            }

            public void onAdFinished() {
                heard.add("finished");
            }

            public void onAdError(int code) {
                heard.add("error " + code);
            }

            public void onAdClick() {
                heard.add("click");
            }
        });
        inStream.loadAd();
        // The first load fails at once with 402 and nothing else, while no Wi-Fi network is
        // active; no waiting is needed.
        assertEquals("[failed 402]", heard.toString());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, after which the same ad loads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        inStream.loadAd();
        waitToHear("loaded");

        FrameLayout player = new FrameLayout(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(player);
        // showAd places a VideoView in the given container.
        inStream.showAd(host, player);
        VideoView video = TestApp.first(player, VideoView.class);
        assertTrue(shadowOf(video).getVideoPath().endsWith(".mp4"));
        // The player is given a path to a local file holding the clip.
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());
        // Calling the completion listener with a null player stands for the clip reaching its end.
        // The listener hears finished, and the server gets a finish event for s1.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(heard.contains("finished"));
        waitForEvent("s1", "finish");
    }

    /**
     * One listener shared by the video tests. It records each callback into heard, with its code
     * where the callback has one.
     */
    private VideoAdListener videoListener() {
        return new VideoAdListener() {
            public void onLoadSuccess(VideoAd videoAd) {
                heard.add("loaded");
            }

            public void onLoadFailed(VideoAd videoAd, int code) {
                heard.add("failed " + code);
            }

            public void onReadyPlay(VideoAd videoAd) {
                heard.add("playing");
            }

            public void onVideoAdFinished(VideoAd videoAd, int code) {
                heard.add("finished " + code);
            }

            public void onPlayError(VideoAd videoAd, int code) {
                heard.add("error " + code);
            }

            public void onClickAd(int response) {
                heard.add("click " + response);
            }
        };
    }

    /** Loads the unit's window video and shows it in a layout added to the host screen. */
    private RelativeLayout showWindowVideo(String unit) throws Exception {
        // Window mode shows the video inside the layout the caller passes, not in an activity of
        // its own.
        WindowVideoAd video = VideoAdService.createWindowModelVideoAd(host, unit);
        video.setVideoAdListener(videoListener());
        video.loadAd();
        waitToHear("loaded");
        RelativeLayout layout = new RelativeLayout(host);
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(layout);
        video.showVideo(host, layout);
        return layout;
    }

    private void playsToItsEnd(View screen) {
        VideoView video = TestApp.first(screen, VideoView.class);
        assertTrue(heard.contains("playing"));
        assertTrue(new File(shadowOf(video).getVideoPath()).isFile());
        MediaPlayer.OnCompletionListener end = shadowOf(video).getOnCompletionListener();
        end.onCompletion(null);
        // PLAYDONE is the code expected on a normal end. heard is the failure message, so a wrong
        // code shows up in the report.
        assertTrue(heard.toString(), heard.contains("finished " + VideoAdService.PLAYDONE));
    }

    @Test
    public void aFullScreenVideoPlaysInItsActivityToItsEnd() throws Exception {
        FullScreenVideoAd video = VideoAdService.createFullModelVideoAd(host, "zzm-full-6");
        video.setVideoAdListener(videoListener());
        video.loadAd();
        waitToHear("loaded");

        // showVideo only records an intent for VideoActivity; the test builds that activity from
        // the intent to play the clip.
        video.showVideo(host);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        playsToItsEnd(screen.getWindow().getDecorView());
        waitForEvent("v1", "finish");
    }

    @Test
    public void aWindowVideoShowsInTheAppsLayoutAndPlaysOnItsPlayButton() throws Exception {
        RelativeLayout layout = showWindowVideo("zzm-window-7");
        // A window video waits for its PlayButton: playing is not heard until the button is
        // tapped.
        assertFalse(heard.contains("playing"));
        TestApp.first(layout, PlayButton.class).performClick();
        playsToItsEnd(layout);
    }

    @Test
    public void theDetailPagesDeepLinkOpensAnExportedActivityButNoneTheAppKeepsToItself() throws Exception {
        RelativeLayout layout = showWindowVideo("zzm-window-8");
        TestApp.first(layout, PlayButton.class).performClick();
        playsToItsEnd(layout);

        WebView page = TestApp.first(layout, WebView.class);
        // As the test's name says, a deep link may start an exported activity such as
        // AppStartActivity but nothing for UpdatePwdActivity, which the app keeps to itself.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "open://com.valrevio.kdtk.activity.setting.UpdatePwdActivity");
        assertEquals(null, nextStarted());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "open://com.valrevio.zzm.activity.AppStartActivity");
        assertEquals("com.valrevio.zzm.activity.AppStartActivity", nextStarted());
    }

    @Test
    public void theLandingPageClosesOnItsCloseButtonAndTellsItsCallback() throws Exception {
        // openBrowser must return true and start the landing activity, keeping the callback to
        // tell it on close.
        assertTrue(AdUtils.openBrowser(ads.getHost() + "/files/landing.html", new BrowserAdCallback() {
            public void onClose() {
                heard.add("closed");
            }
        }));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BrowserAdActivity page = Robolectric.buildActivity(BrowserAdActivity.class, intent).setup().get();
        // The close button is reached by position: root is the content's first child, and the
        // button is the second child of root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = TestApp.first(root, WebView.class);
        assertEquals(ads.getHost() + "/files/landing.html", shadowOf(web).getLastLoadedUrl());
        ((ViewGroup) root.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(page.isFinishing());
        // The tap finishes the activity and calls onClose exactly once, with no other callback.
        assertEquals("[closed]", heard.toString());
    }
}
