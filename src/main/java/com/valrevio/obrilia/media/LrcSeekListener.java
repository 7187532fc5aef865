package com.valrevio.obrilia.media;

/**
 * Hears a lyrics view asking the player to seek (a line tapped, a line repeated).
 */
public interface LrcSeekListener {

    /** Seek to time (milliseconds). */
    void onLrcSeekTo(long time);
}
