package com.valrevio.kdtk.media;

import android.widget.MediaController;

/**
 * What a screen drives an audio player service by (MediaPlayerOnlineService for addresses,
 * MediaPlayerOfflineService for downloaded files): the standard controls plus preparing a given
 * url, asking which url it holds, switching to another url, stopping and hearing its states.
 */
public interface MediaPlayerControl extends MediaController.MediaPlayerControl {

    /** Starts playing when stopped or paused, pauses when playing. */
    void resumeOrPause();

    /** Whether url is prepared and ready to play. */
    boolean isPrepared(String url);

    /** Whether url is the one being prepared or played. */
    boolean isHandling(String url);

    /** Prepares url; playing starts when it is prepared. */
    void prepared(String url);

    /** Stops what plays and prepares url instead. */
    void playForChange(String url);

    void stop();

    void setOnMediaPlayerStateChange(MediaPlayerOnlineService.PlayerStateListener listener);
}
