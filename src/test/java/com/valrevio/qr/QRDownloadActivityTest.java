/*
 * Runs each of the three download screens end to end for a signed-in user. downloadAll opens a
 * code's result page, taps its option button, checks that the expected download screen was
 * started, builds that screen and taps "全部下载". It then polls savedAll until every resource is
 * done, and compares each saved file's bytes with what the rig served under that file name.
 * Finally it returns the "共" summary line, which each test compares whole.
 */
package com.valrevio.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.valrevio.TestApp;
import com.valrevio.download.DownloadManager;
import com.yt.ytdeep.client.dto.ResourceDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The download screen a code's page opens from its "下载" button saves the code's files. */
@RunWith(RobolectricTestRunner.class)
public class QRDownloadActivityTest {

    /**
     * A new rig is made for every test; the byte checks read the files it served from its served
     * map, which is keyed by file name.
     */
    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        // The rig signs in before any screen is built, so every test starts as the same signed-in
        // user.
        rig.signIn();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed, so each rig is stopped before the
        // next one starts.
        rig.stop();
    }

    /** Opens the code's page, its download screen, taps "全部下载"; the screen's summary then. */
    private String downloadAll(String code, Class<? extends BaseDownloadActivity> screenClass) throws Exception {
        QRResultActivity page = Robolectric.buildActivity(QRResultActivity.class,
                new Intent().putExtra("qrcode", code)).setup().get();
        // Lets the page load the code's data before its option button is tapped.
        TestApp.settle(100);
        page.findViewById(com.valrevio.zzm.R.id.tvOption).performClick();
        Intent opened = TestApp.nextStarted();
        // Fails at this point if the option button opened a different screen from the one the test
        // named.
        assertEquals(screenClass.getName(), opened.getComponent().getClassName());
        BaseDownloadActivity screen = Robolectric.buildActivity(screenClass, opened).setup().get();
        TestApp.find(screen, "全部下载").performClick();
        // Allows at most 500 short settles and stops as soon as savedAll is true; if the downloads
        // never finish, the loop just ends and the checks below decide the result.
        for (int i = 0; i < 500 && !savedAll(screen); i++) {
            TestApp.settle(10);
        }
        // One last short settle, taken after the statuses read done and before any file or the
        // summary is read.
        TestApp.settle(5);
        for (ResourceDTO res : screen.resources) {
            File saved = new File(DownloadManager.getInstance().getResourceTaskEntity(res.getId()).getLocalPath());
            assertArrayEquals(rig.served.get(res.getContent().replaceAll(".*/", "")), Files.readAllBytes(saved.toPath()));
        }
        return TestApp.find(screen, "共").getText().toString();
    }

    /**
     * Returns true only when each resource has status 1; a missing entry compares as null and
     * gives false, and an empty list gives true.
     */
    private static boolean savedAll(BaseDownloadActivity screen) {
        for (ResourceDTO res : screen.resources) {
            if (!Integer.valueOf(1).equals(screen.downloadStatus.get(res.getId()))) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void theDocumentScreenSavesTheDocumentsAndCountsThem() throws Exception {
        // Two documents, both saved, so the count and the downloaded number are both 2.
        assertEquals("共2个文档，已下载2个", downloadAll("QR-DOCS-1120", QRDocDownloadActivity.class));
    }

    @Test
    public void theVideoScreenSavesTheVideos() throws Exception {
        assertEquals("共1个视频，已下载1个", downloadAll("QR-VIDEO-1130", QRVideoDownloadActivity.class));
    }

    @Test
    public void theAudioScreenSavesTheAudio() throws Exception {
        assertEquals("共1个音频，已下载1个", downloadAll("QR-AUDIO-1140", QRAudioDownloadActivity.class));
    }
}
