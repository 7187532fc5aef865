/*
 * Checks that FileFetcher copies a file served by a local MediaRig into the app's cache dir,
 * picking up where a cut transfer stopped and reporting failure for a file the rig does not serve.
 * Each test puts content on the rig and calls fetch, which starts the fetcher and blocks until a
 * callback has written outcome. The test then checks that outcome, the bytes on disk and the Range
 * headers the rig recorded. A fresh rig is made before each test and stopped after it.
 */
package com.valrevio.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.valrevio.TestApp;
import com.valrevio.qr.MediaRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

/** A file fetched over HTTP from this machine: going on after a cut, giving up on a missing file. */
@RunWith(RobolectricTestRunner.class)
public class FileFetcherTest {

    private MediaRig rig;
    /**
     * A one-element array lets the anonymous callback write the result. It stays null until a
     * success or failure callback runs, and fetch polls for exactly that.
     */
    private final String[] outcome = new String[1];
    private final File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fetched.bin");

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private void fetch(String name) throws Exception {
        FileFetcher fetcher = new FileFetcher(rig.fileUrl(name), target.getPath());
        fetcher.setCallback(new FileFetcher.Callback() {
            public void onHttpSucceeded(URL srcUrl, File dstFile) {
                outcome[0] = "fetched";
            }

            public void onHttpProgress(long bytesFetched, long bytesTotal) {
            }

            public void onHttpFailed(IOException latestException, int retried) {
                outcome[0] = "failed after " + retried;
            }
        });
        fetcher.start();
        // The progress callback never sets outcome, so only onHttpSucceeded or onHttpFailed can
        // end this wait.
        TestApp.waitUntil(1000, 0, () -> outcome[0] != null);
    }

    @Test
    public void aCutTransferGoesOnFromWhereItStopped() throws Exception {
        byte[] body = new byte[200000];
        // The fixed seed 11 gives the same 200000 random bytes on every run, so a mismatch points
        // at the fetcher and not at the data.
        new Random(11).nextBytes(body);
        rig.served.put("big.bin", body);
        // Entering the name in cutOnce tells the rig to break the first transfer of this file.
        // Later requests are served in full.
        rig.cutOnce.add("big.bin");
        fetch("big.bin");
        assertEquals("fetched", outcome[0]);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        // The second recorded request asks for bytes=100000-, so the fetcher resumed at byte
        // 100000 of 200000. A restart from zero would send a different header and fail here.
        assertEquals("big.bin bytes=100000-", rig.ranges.get(1));
    }

    @Test
    public void aMissingFileFailsAfterTheRetries() throws Exception {
        fetch("missing.bin");
        // The failure callback must report exactly MAX_RETRIES retries, and no file may be left
        // behind.
        assertEquals("failed after " + FileFetcher.MAX_RETRIES, outcome[0]);
        assertFalse(target.exists());
    }
}
