/*
 * Drives a signed-in user from a scanned class code's result page to that class's introduction
 * page, then plays the audio the page links to. The page is reached through the result page's
 * option menu, and its title and WebView content are checked. The audio link is handed straight to
 * the WebView's client, as a tapped link would be. The bound online media service must then report
 * that address prepared, and the page must show the player's time. The MediaRig is created and
 * signed in before each test and stopped after it.
 */
package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.media.MediaPlayerOnlineService;
import com.valrevio.qr.MediaRig;
import com.valrevio.qr.QRResultActivity;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A resource page (a class's introduction) and the audio it links to. */
@RunWith(RobolectricTestRunner.class)
public class HtmlViewActivityTest {

    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void theIntroductionShowsAndItsAudioLinkPlays() throws Exception {
        QRResultActivity page = Robolectric.buildActivity(QRResultActivity.class,
                new Intent().putExtra("qrcode", "QR-CLASS-1160")).setup().get();
        // The result page loads its data asynchronously, so the test waits for this text before
        // opening the menu.
        TestApp.waitFor(page, "班会视频");
        page.findViewById(R.id.tvOption).performClick();
        TestApp.find(shadowOf(rig.app).getLatestPopupWindow().getContentView(), "课堂介绍").performClick();
        HtmlViewActivity html = Robolectric.buildActivity(HtmlViewActivity.class, TestApp.nextStarted()).setup().get();
        WebView web = (WebView) html.findViewById(R.id.wv_content);
        assertEquals("班级介绍", ((TextView) html.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("初三一班的课堂"));

        MediaPlayerOnlineService service = TestApp.bindService(MediaPlayerOnlineService.class);
        String audio = rig.fileUrl("intro.mp3");
        // the device's media player: this address holds 65 seconds of sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(65000, 0));
        // Passing the URL to shouldOverrideUrlLoading stands for the user tapping the audio link
        // inside the page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, audio);
        TestApp.settle(20);
        assertTrue(service.isPrepared(audio));
        // The 65000 ms registered above is 65 s, or 1 min 5 s, so the total reads 01:05 while the
        // position is still at zero.
        assertTrue(TestApp.texts(html).contains("00:00/01:05"));
    }
}
