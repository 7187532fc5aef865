package com.obrilia.media;

/**
 * A player the lyrics view can move: tapping a line seeks there.
 */
public interface SeekablePlayer {

    /** Seeks to msec milliseconds. */
    void seekTo(int msec);
}
