package com.valrevio.kdtk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrevio.TestApp;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.qr.MediaRig;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** The downloads in progress: a paused one resumes, a running one pauses, and one that ends leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class OfflineIngActivityTest {

    private MediaRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
        // the device is on WiFi: downloads go on without asking
        shadowOf((ConnectivityManager) rig.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Waits until the download manager has stored the status for the resource's task; whether it came. */
    private static boolean stored(final long resId, final Integer status) throws Exception {
        return TestApp.waitUntil(() -> status.equals(DownloadManager.getInstance().getResourceTaskEntity(resId).getStatus()));
    }

    @Test
    public void aDownloadPausesAndResumesUntilItIsSaved() throws Exception {
        rig.served.remove("autumn.mp4");
        long resId = rig.download(1170).get(0).getId();
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class).setup().get();
        TestApp.waitFor(offline, "正在缓存").performClick();
        OfflineIngActivity ing = Robolectric.buildActivity(OfflineIngActivity.class, TestApp.nextStarted()).setup().get();
        TestApp.waitFor(ing, "秋 朗读视频");
        assertTrue(TestApp.texts(ing).contains("已暂停"));

        rig.served.put("autumn.mp4", new byte[120 * 1024]);
        rig.slow.add("autumn.mp4");
        MediaRig.tap(ing, "秋 朗读视频");
        assertTrue(stored(resId, ResourceTaskEntity.STATUS_DOWNLOAD));
        // the rows are read again each second while something downloads
        assertTrue(TestApp.waitForShown(ing, "下载中").contains("下载中"));
        MediaRig.tap(ing, "秋 朗读视频");
        assertTrue(stored(resId, DownloadManager.STATUS_PAUSE));
        assertTrue(TestApp.waitForShown(ing, "已暂停").contains("已暂停"));

        rig.slow.clear();
        ing.findViewById(R.id.btn_all_start).performClick();
        assertTrue(stored(resId, ResourceTaskEntity.STATUS_COMPLETE));
        assertTrue(TestApp.waitForShown(ing, "没有正在缓存的文件").contains("没有正在缓存的文件"));
        // the last transfer went on from the bytes the paused one had kept
        assertTrue(rig.ranges.toString(), rig.ranges.get(rig.ranges.size() - 1).startsWith("autumn.mp4 bytes="));
        File saved = new File(DownloadManager.getInstance().getResourceTaskEntity(resId).getLocalPath());
        assertEquals(120 * 1024, Files.readAllBytes(saved.toPath()).length);
    }
}
