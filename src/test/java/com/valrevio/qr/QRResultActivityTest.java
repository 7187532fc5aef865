/*
 * Tests scanning for a signed-in user through QRScannerActivity.onCodeDetected. scan feeds in a
 * code and returns the intent the scanner started, and resultPage builds that intent into a
 * QRResultActivity and lets it load. Rows on a media code's page, tapped through the rig's tapRow,
 * give the intents for the video, audio and PDF screens, and each is checked on what it plays or
 * holds. Codes that must be bought show a prompt whose button opens an order with its price. Plain
 * text and web addresses go to UnofficialQRCodeActivity, and a blank scan starts nothing.
 */
package com.valrevio.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.activity.AudioPlayerActivity;
import com.valrevio.kdtk.activity.UnofficialQRCodeActivity;
import com.valrevio.common.WebActivity;
import com.valrevio.kdtk.video.VideoPlayerActivity;
import com.valrevio.purchase.OrderDetailActivity;
import com.valrevio.service.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Codes scanned by a signed-in user: the result page, what its rows open, foreign codes. */
@RunWith(RobolectricTestRunner.class)
public class QRResultActivityTest {

    private MediaRig rig;
    /**
     * Built after sign-in in every setUp; scan uses it, and the blank-scan test calls it directly.
     */
    private QRScannerActivity scanner;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
        scanner = Robolectric.buildActivity(QRScannerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Scans the code; the screen the scanner opens. */
    private Intent scan(String code) throws Exception {
        scanner.onCodeDetected(code);
        // Returns the next started intent, which is null when the scanner started nothing; the
        // blank-scan test relies on that null.
        return TestApp.nextStarted();
    }

    private QRResultActivity resultPage(String code) throws Exception {
        QRResultActivity page = Robolectric.buildActivity(QRResultActivity.class, scan(code)).setup().get();
        // Lets the page fetch and lay out the code's resources before its texts are read.
        TestApp.settle(20);
        return page;
    }

    @Test
    public void aScannedCodeShowsItsResources() throws Exception {
        List<String> shown = TestApp.texts(resultPage("QR-MEDIA-1110"));
        // The shown texts are passed as the failure message, so the whole page is printed when any
        // title is missing.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("第一课 春", "春 朗读视频", "春 课文朗读", "春 讲义")));
    }

    @Test
    public void aVideoRowOpensTheVideoPlayerOnThatVideo() throws Exception {
        // on Wi-Fi the player plays at once; the platform player knows the video's address
        shadowOf((ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // Registers the served video with Robolectric's shadow player: a 240000 ms duration and no
        // preparation delay. Without this registration the shadow player does not accept that data
        // source.
        DataSource video = DataSource.toDataSource(rig.fileUrl("spring2.mp4"));
        ShadowMediaPlayer.addMediaInfo(video, new ShadowMediaPlayer.MediaInfo(240000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Collects every shadow player as it is created; the checks below look only at the last
        // one.
        ShadowMediaPlayer.setCreateListener((made, shadow) -> players.add(shadow));

        Intent opened = rig.tapRow(resultPage("QR-MEDIA-1110"), "春 课文视频");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, opened).setup().get();
        // Passes once the newest player has reached STARTED, which is what playing at once on
        // Wi-Fi means here.
        assertTrue(TestApp.waitUntil(() -> !players.isEmpty()
                && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED));
        // The player must hold the very DataSource registered above, that is, the video's address
        // on the rig.
        assertEquals(video, players.get(players.size() - 1).getDataSource());
        // the head above the section's list names the video played
        assertEquals("春 课文视频", TestApp.find(player, "春 ").getText().toString());
    }

    @Test
    public void anAudioRowOpensTheAudioPlayerOnThatTrack() throws Exception {
        Intent opened = rig.tapRow(resultPage("QR-MEDIA-1110"), "春 课文朗读");
        // The service is bound before the audio screen is built.
        TestApp.bindService(MediaPlayerService.class);
        AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class, opened).setup().get();
        TestApp.settle(20);
        assertEquals("春 课文朗读", ((TextView) player.findViewById(com.valrevio.zzm.R.id.tvTitle)).getText().toString());
    }

    @Test
    public void aDocumentRowOpensTheDocumentFetchedFromItsAddress() throws Exception {
        Intent opened = rig.tapRow(resultPage("QR-MEDIA-1110"), "春 讲义");
        // The document row starts the PDF screen by class name, and its intent data is a local
        // file path. That file's bytes must equal what the rig served as spring.pdf.
        assertEquals("com.valrevio.kdtk.activity.ValnevelPDFActivity", opened.getComponent().getClassName());
        assertArrayEquals(rig.served.get("spring.pdf"), Files.readAllBytes(new File(opened.getData().getPath()).toPath()));
    }

    @Test
    public void aCodeOfABookToBuyOpensTheBooksOrder() throws Exception {
        QRResultActivity page = resultPage("QR-PAID-1181");
        List<String> shown = TestApp.texts(page);
        // The book's resources stay hidden: the buy prompt is shown and a known resource title is
        // not.
        assertTrue(shown.toString(), shown.contains("书籍需要购买后访问！") && !shown.contains("冬 朗读视频"));

        assertTrue(TestApp.tap(page.getWindow().getDecorView(), "去购买", true));
        OrderDetailActivity order = TestApp.open(TestApp.nextStarted(), OrderDetailActivity.class, 0);
        // Takes the order screen's texts once the price line appears; both the book's title and
        // ¥18 are expected in them.
        shown = TestApp.waitForText(order.getWindow().getDecorView(), "应付：¥18");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("九年级语文精讲", "应付：¥18")));
    }

    @Test
    public void aCodeSoldOnItsOwnOpensItsOwnOrder() throws Exception {
        QRResultActivity page = resultPage("QR-OWN-1183");
        List<String> shown = TestApp.texts(page);
        // Here the code itself is sold, not a book: the prompt has no 书籍 prefix, and the order
        // names the lesson at ¥8.
        assertTrue(shown.toString(), shown.contains("需要购买后访问！") && !shown.contains("雪 朗读视频"));

        assertTrue(TestApp.tap(page.getWindow().getDecorView(), "去购买", true));
        OrderDetailActivity order = TestApp.open(TestApp.nextStarted(), OrderDetailActivity.class, 0);
        shown = TestApp.waitForText(order.getWindow().getDecorView(), "应付：¥8");
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("第八课 雪", "应付：¥8")));
    }

    @Test
    public void aForeignTextShowsAsTextAndAForeignAddressGoesToItsPage() throws Exception {
        Intent text = scan("下课后交作业");
        UnofficialQRCodeActivity shown = Robolectric.buildActivity(UnofficialQRCodeActivity.class, text).setup().get();
        assertTrue(TestApp.texts(shown).containsAll(Arrays.asList("扫描结果", "下课后交作业")));

        // The rig's address with its host written as localhost; the confirm prompt below must show
        // exactly this string.
        String address = rig.fileUrl("page.html").replace("127.0.0.1", "localhost");
        shown = Robolectric.buildActivity(UnofficialQRCodeActivity.class, scan(address)).setup().get();
        TestApp.find(shown, "准备前往: " + address);
        // Confirming the prompt opens the address in WebActivity.
        shown.findViewById(com.valrevio.zzm.R.id.confirm).performClick();
        assertEquals(WebActivity.class.getName(), TestApp.nextStarted().getComponent().getClassName());
    }

    @Test
    public void anEmptyScanOpensNothingAndScanningGoesOn() throws Exception {
        // A scan of only spaces counts as empty: nothing is started and the scanner keeps
        // scanning.
        scanner.onCodeDetected("   ");
        assertNull(TestApp.nextStarted());
        assertTrue(scanner.isScanning());
    }
}
