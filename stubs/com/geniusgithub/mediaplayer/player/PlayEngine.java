/*
 * Stand-in for the geniusgithub media player's PlayEngine (not served). The app passes a
 * VideoPlayEngine on as a PlayEngine; these are the engine members the app calls, and the states
 * getPlayState reports (the app tests for 6, a failed stream).
 */
package com.geniusgithub.mediaplayer.player;

public interface PlayEngine {
    int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    int STATE_STOPPED = 4;
    int STATE_COMPLETED = 5;
    int STATE_ERROR = 6;

    void playMedia(MediaPlayItem item);

    void stop();

    boolean isPlaying();

    int getPlayState();

    void skipTo(int positionMs);
}
