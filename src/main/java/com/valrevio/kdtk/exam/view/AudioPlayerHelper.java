package com.valrevio.kdtk.exam.view;

import android.graphics.Rect;
import android.widget.SeekBar;

import com.valrevio.kdtk.media.MediaPlayerControl;
import com.valrevio.kdtk.media.MediaPlayerOnlineService;
import com.valrevio.kdtk.view.AudioPlayView;

/**
 * Plays the audio of the item shown: the bar of the page in front (bindPlayView) drives the
 * player service the screen bound (setPlayerControl), and the player's states go to that bar.
 * Paging on, or leaving the screen, pauses; coming back goes on where a pause of the screen
 * stopped.
 */
class AudioPlayerHelper {

    private MediaPlayerControl playerControl;
    private AudioPlayView playView;
    private String url;
    /** Whether pause() stopped a playing audio, which resume() starts again. */
    private boolean pausedByScreen;

    private final MediaPlayerOnlineService.PlayerStateListener stateListener = new MediaPlayerOnlineService.PlayerStateListener() {
        @Override
        public void updateProgress(int progress, int duration) {
            if (playView != null) {
                playView.update(progress, duration);
            }
        }

        @Override
        public void onComplete() {
            if (playView != null) {
                playView.onComplete();
            }
        }

        @Override
        public void onError() {
            if (playView != null) {
                playView.onComplete();
            }
        }

        @Override
        public void onPause() {
            if (playView != null) {
                playView.setPaused(true);
            }
        }

        @Override
        public void onPrepared(int duration) {
            if (playView != null) {
                playView.prepared(duration);
            }
        }

        @Override
        public void onPreparing() {
            if (playView != null) {
                playView.loading();
            }
        }

        @Override
        public void onBufferUpdate(int percent) {
            if (playView != null && playerControl != null) {
                playView.updateSecondProgress(playerControl.getDuration() * percent / 100);
            }
        }
    };

    MediaPlayerControl getPlayerControl() {
        return playerControl;
    }

    void setPlayerControl(MediaPlayerControl control) {
        this.playerControl = control;
        if (control != null) {
            control.setOnMediaPlayerStateChange(stateListener);
            if (playView != null && control instanceof SeekBar.OnSeekBarChangeListener) {
                playView.setSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) control);
            }
        }
    }

    /**
     * The bar of the page now in front plays audio. Another audio that played is stopped.
     */
    void bindPlayView(AudioPlayView view, final String audio) {
        if (playerControl != null && url != null && !url.equals(audio) && playerControl.isHandling(url)) {
            playerControl.stop();
        }
        if (playView != null && playView != view) {
            playView.onComplete();
        }
        this.playView = view;
        this.url = audio;
        this.pausedByScreen = false;
        view.setDelegate(new AudioPlayView.ControlClickListener() {
            @Override
            public void playClick() {
                play();
            }

            @Override
            public void onCloseClick() {
                if (playerControl != null && playerControl.isHandling(url)) {
                    playerControl.stop();
                }
            }
        });
        if (playerControl instanceof SeekBar.OnSeekBarChangeListener) {
            view.setSeekBarChangeListener((SeekBar.OnSeekBarChangeListener) playerControl);
        }
        if (playerControl != null && playerControl.isPrepared(audio)) {
            view.prepared(playerControl.getDuration());
            view.setPaused(!playerControl.isPlaying());
        } else {
            view.onComplete();
        }
    }

    private void play() {
        if (playerControl == null || url == null) {
            return;
        }
        if (playerControl.isPrepared(url)) {
            playerControl.resumeOrPause();
            if (playView != null) {
                playView.setPaused(!playerControl.isPlaying());
            }
        } else if (!playerControl.isHandling(url)) {
            playerControl.stop();
            playerControl.prepared(url);
        }
    }

    void pause() {
        if (playerControl != null && playerControl.isPlaying()) {
            playerControl.pause();
            pausedByScreen = true;
            if (playView != null) {
                playView.setPaused(true);
            }
        }
    }

    void resume() {
        // Only the bar of the page on screen goes on; a pause made by paging to an item without
        // audio leaves its bar off screen.
        if (pausedByScreen && playerControl != null && url != null && playerControl.isPrepared(url)
                && !playerControl.isPlaying() && playView != null && playView.getGlobalVisibleRect(new Rect())) {
            playerControl.start();
            if (playView != null) {
                playView.setPaused(false);
            }
        }
        pausedByScreen = false;
    }
}
