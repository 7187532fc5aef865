package com.obrilia.media;

/**
 * A lyrics view as its screen drives it: the lyrics (from a file or as text), the playing position
 * to show the line of, and the player it seeks.
 */
public interface LrcController {

    /** Shows the line at time (milliseconds). */
    void setPosition(long time);

    /** Lyrics from an .lrc file. */
    void setLrcPath(String path);

    /** Lyrics as .lrc text. */
    void setLrcText(String text);

    void setPlayer(SeekablePlayer player);
}
