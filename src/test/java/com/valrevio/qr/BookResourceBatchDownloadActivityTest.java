/*
 * Covers the batch download screen of a book. The first test opens the book's catalogue and taps
 * its option to reach the batch screen. It then starts the download with the option button and
 * polls until two rows read "已下载". Finally it checks each resource of section 1151 on the server:
 * its task must be complete and its local file must match the bytes the rig's file server served
 * under that name. The second test opens the screen for a book the server lacks, expects a toast,
 * and feeds one DownloadStatusEvent to show the screen takes it without failing.
 */
package com.valrevio.qr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.TestApp;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.event.DownloadStatusEvent;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.bookshelf.catalog.BookCatalogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

/** Batch download from a book's catalogue: "全部缓存" saves every resource of the book. */
@RunWith(RobolectricTestRunner.class)
public class BookResourceBatchDownloadActivityTest {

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
    public void cachingAllSavesTheBooksResources() throws Exception {
        BookCatalogActivity catalog = Robolectric.buildActivity(BookCatalogActivity.class,
                new Intent().putExtra("bookId", 1101L)).setup().get();
        // Gives the catalogue time to load before its option button is tapped.
        TestApp.settle(50);
        catalog.findViewById(R.id.option).performClick();
        BookResourceBatchDownloadActivity batch = Robolectric.buildActivity(BookResourceBatchDownloadActivity.class,
                TestApp.nextStarted()).setup().get();
        TestApp.waitFor(batch, "夏 朗读视频");
        batch.findViewById(R.id.option).performClick();
        // Polls in steps of settle(10), at most 500 times, until two rows show "已下载"; the
        // assertions below still run if the limit is reached.
        for (int i = 0; i < 500 && Collections.frequency(TestApp.texts(batch), "已下载") < 2; i++) {
            TestApp.settle(10);
        }
        assertTrue(TestApp.texts(batch).containsAll(Arrays.asList("夏 朗读视频", "已下载", "夏 课文朗读")));
        // the files the batch's downloads wrote, where the download manager keeps them
        JSONObject section = new JSONObject();
        section.put("crId", 1151);
        for (JSONObject res : rig.server.find("resourceservice", section)) {
            // The id read from the server is the one the rig rewrote for this run, so it matches
            // the task the download manager keeps.
            ResourceTaskEntity task = DownloadManager.getInstance().getResourceTaskEntity(res.getLong("id"));
            assertEquals(ResourceTaskEntity.STATUS_COMPLETE, task.getStatus());
            // The served map is keyed by file name, the part of the content address after its last
            // slash.
            assertArrayEquals(rig.served.get(res.getString("content").replaceAll(".*/", "")),
                    Files.readAllBytes(new File(task.getLocalPath()).toPath()));
        }
    }

    @Test
    public void aBookThatCannotBeLoadedSaysSoAndTakesDownloadNews() throws Exception {
        BookResourceBatchDownloadActivity batch = Robolectric.buildActivity(BookResourceBatchDownloadActivity.class,
                new Intent().putExtra("bookId", 213999L)).setup().get();
        TestApp.settle(50);
        assertEquals("没有这本书", ShadowToast.getTextOfLatestToast());
        // Sent after loading failed, so the screen must handle download news with no book loaded;
        // the settle lets any resulting work run.
        batch.onEvent(new DownloadStatusEvent());
        TestApp.settle(10);
    }
}
