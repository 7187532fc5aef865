package com.valrevio.kdtk.activity;

import android.content.Context;
import android.os.Bundle;

import com.valrevio.kdtk.ui.ShareMedia;
import com.valrevio.media.MediaItem;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.List;

/**
 * The audio players' screens and what drives them: the screen (PlayerView: title, share, menu,
 * timer), its controls (ControlView: play state, progress, the item played) and the presenter,
 * which plays through the background player service (MediaPlayerService).
 */
public interface PlayerContract {

    /** Mode: playing (book audio). */
    int MODE_PLAY = 16;
    /** Mode: follow-reading. */
    int MODE_REPEAT = 17;
    /** Mode: playing (lesson audio). */
    int MODE_LESSON_PLAY = 18;

    /**
     * The player screen.
     */
    interface PlayerView {
        void setTitle(String title);

        void exit();

        void showSharePanel();

        void setShareEnable(boolean enable);

        void hideSharePanel();

        /** Brings the player screen to the front (the notification was tapped). */
        void launchActivity();

        void showToast(String message);

        void switchMode(int mode);

        /** The sleep timer's time left in ms (0: none). */
        void setCountDownTime(long time);

        /** Leaving the screen: pauses unless background play is allowed. */
        void forceToPause();

        void setPresenter(PlayerPresenter presenter);
    }

    /**
     * The player's controls.
     */
    interface ControlView {
        /** Playing (true) or not. */
        void setPlaying(boolean playing);

        /** Waiting for the audio (preparing or buffering). */
        void setLoading(boolean loading);

        /** Played position and length, in ms. */
        void setProgress(long position, long duration);

        /** Percentage buffered. */
        void setBufferPercent(int percent);

        /** The item played, its place in the list and the list's length. */
        void setItem(MediaItem item, int index, int count);

        /** The loop mode (MediaPlayerService.LOOP_*). */
        void setLoopMode(int loopMode);
    }

    interface PlayerPresenter {
        void setContext(Context context);

        void setMainPlayView(PlayerView view);

        void attachControlView(ControlView view);

        void detachControlView(ControlView view);

        void onCreate(Bundle savedInstanceState);

        void onResume();

        void onPause();

        void onStop();

        void onDestroy();

        void initTelephonyManager();

        void onPlayClicked();

        void onPauseClicked();

        void onNextClicked();

        void onPreviousClicked();

        void onSeekTo(long position);

        void onLoopModeClicked();

        void onShareClicked();

        void onCountDownClicked();

        long getCountDownDuration();

        ShareMedia getShareContent(int platform);

        List<ResourceDTO> getPlayList();

        int getCurrentIndex();

        MediaItem getCurrentItem();

        ResourceDTO getCurPlayItemResourceDTO();
    }
}
