package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.valrevio.TestApp;
import com.valrevio.offline.book.resource.OfflineBookResourceActivity;
import com.valrevio.personalcenter.activity.ExportDescriptionActivity;
import com.valrevio.qr.MediaRig;
import com.valrevio.service.MediaPlayerService;
import com.valrevio.zzm.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio player opened from a downloaded track's offline row, playing on in the background, and
 * its menu's 批量下载 (how to fetch the book's files on a computer).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    private MediaRig rig;
    private MediaPlayerService service;

    @Before
    public void setUp() throws Exception {
        rig = new MediaRig();
        rig.signIn();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Opens the first downloaded track of the code from its book's offline page. */
    private ActivityController<AudioPlayerActivity> openOffline(long codeId, String title) throws Exception {
        rig.download(codeId);
        OfflineBookResourceActivity offline = Robolectric.buildActivity(OfflineBookResourceActivity.class,
                new Intent().putExtra("bookId", 1101L).putExtra("bookName", "九年级语文上册")).setup().get();
        Intent opened = rig.tapRow(offline, title);
        service = TestApp.bindService(MediaPlayerService.class);
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, opened).setup();
        TestApp.settle(20);
        return player;
    }

    @Test
    public void anOfflineRowOpensThePlayerShowingItsTrack() throws Exception {
        AudioPlayerActivity player = openOffline(1140, "音频一").get();
        assertEquals("音频一", ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
    }

    @Test
    public void theTrackPlaysOnAfterThePlayerIsLeft() throws Exception {
        // the device's player: every file holds 65 seconds of sound
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(65000, 0);
            }
        });
        ActivityController<AudioPlayerActivity> player = openOffline(1140, "音频一");
        assertTrue(service.isPlaying());
        // passes over the stop the login screen asks for (no player ran then)
        shadowOf(rig.app).getNextStoppedService();
        player.pause().stop().destroy();
        TestApp.settle(20);
        // background play is allowed (the setting's default): the service is not stopped
        assertNull(shadowOf(rig.app).getNextStoppedService());
        assertTrue(service.isPlaying());
    }

    @Test
    public void theMenusBatchDownloadExplainsWhereTheTracksBookCanBeFetched() throws Exception {
        rig.server.byId("bookservice", 1101L).put("batchDownUrl", "http://127.0.0.1/books/1101.zip");
        AudioPlayerActivity player = openOffline(1140, "音频一").get();
        shadowOf(rig.app).clearNextStartedActivities();

        player.findViewById(R.id.more).performClick();
        TestApp.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "批量下载", true).performClick();

        ExportDescriptionActivity export = TestApp.open(TestApp.nextScreen(), ExportDescriptionActivity.class, 5);
        assertTrue(TestApp.shows(export, "http://127.0.0.1/books/1101.zip"));
    }
}
