/*
 * Drives the item-video player end to end: MediaRig signs a user in, the item's videoPath on the
 * server is pointed at a file the rig serves, and the test walks from the settings menu through
 * the mistakes list to the item and checks the VideoView the player shows. The second test calls
 * FullscreenPlayback.startActivity directly with an empty path and checks both the toast and that
 * no activity was started.
 */
package com.valrevio.module.ar.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import com.valrevio.TestApp;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.exam.activity.ExerciseActivity;
import com.valrevio.qr.MediaRig;
import com.valrevio.zzm.lib.activity.list.SelfListActivity;
import com.valrevio.zzm.setting.UserSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/**
 * The whole-screen player of an item's explaining video, opened from the item's resolution (the
 * user's mistakes, from the personal menu).
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenPlaybackTest {

    /**
     * Created anew for each test, so every test gets its own server data and file server; tearDown
     * stops both.
     */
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
    public void anItemsVideoPlaysOnTheWholeScreen() throws Exception {
        String video = rig.fileUrl("spring-author.mp4");
        // Set before the menu opens, so the item screen reads this path when it loads the item and
        // shows its video button.
        rig.server.byId("examitemservice", 1191L).put("videoPath", video);
        UserSettingActivity menu = Robolectric.buildActivity(UserSettingActivity.class).setup().get();
        menu.findViewById(R.id.button_mistake).performClick();
        SelfListActivity mistakes = TestApp.open(TestApp.nextStarted(), SelfListActivity.class, 20);
        MediaRig.tap(mistakes, "1. 《春》的作者是谁？");
        ExerciseActivity item = TestApp.open(TestApp.nextStarted(), ExerciseActivity.class, 60);

        item.findViewById(R.id.video_button).performClick();
        FullscreenPlayback player = TestApp.open(TestApp.nextStarted(), FullscreenPlayback.class, 1);
        // The shadow records the URI and the playback state, so both can be checked without real
        // decoding.
        ShadowVideoView shown = shadowOf(TestApp.first(player.getWindow().getDecorView(), VideoView.class));
        assertEquals(video, shown.getVideoURIString());
        // START means playback began on its own, without a further tap.
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
    }

    /** No screen hands it an empty path (an item without a video shows no video button): asked so directly. */
    @Test
    public void withoutAVideoNothingOpensAndTheUserIsTold() throws Exception {
        FullscreenPlayback.startActivity(rig.app, "", FullscreenPlayback.MODE_CLOSE_AT_END);
        assertEquals("没有视频", ShadowToast.getTextOfLatestToast());
        // Null here shows the empty path was refused before any screen was started.
        assertNull(shadowOf(rig.app).getNextStartedActivity());
    }
}
