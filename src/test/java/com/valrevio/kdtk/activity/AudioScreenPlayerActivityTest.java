/*
 * Installs a PlayerController whose methods do nothing and return null or 0 through the static
 * setController. It then builds AudioScreenPlayerActivity and checks that the hint image's
 * animation is running once setup ends.
 */
package com.valrevio.kdtk.activity;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.ImageView;

import com.obrilia.media.SeekablePlayer;
import com.valrevio.zzm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The lock-screen player (reachable by its intent) opens on the controller it is given. */
@RunWith(RobolectricTestRunner.class)
public class AudioScreenPlayerActivityTest {

    @Test
    public void itOpensWithItsDragHintAnimating() {
        // The controller is set before the activity is built. Its stub methods return null or 0,
        // so the screen must open without a real player or lyrics file.
        AudioScreenPlayerActivity.setController(new AudioScreenPlayerActivity.PlayerController() {
            public String getLrcPath() { return null; }
            public void seekTo(int position) { }
            public int getPostion() { return 0; }
            public void setEventHandler(Handler msgHandler) { }
            public void playPause() { }
            public void playNext() { }
            public void playPrevious() { }
            public SeekablePlayer getPlayer() { return null; }
        });
        AudioScreenPlayerActivity screen = Robolectric.buildActivity(AudioScreenPlayerActivity.class).setup().get();
        // The cast requires iv_hint's drawable to be an AnimationDrawable, and a
        // ClassCastException fails the test otherwise.
        assertTrue(((AnimationDrawable) ((ImageView) screen.findViewById(R.id.iv_hint)).getDrawable()).isRunning());
    }
}
