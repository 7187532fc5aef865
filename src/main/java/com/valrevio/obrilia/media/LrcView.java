package com.valrevio.obrilia.media;

/**
 * A lyrics view of the audio player: the lyrics (a file or .lrc text), the playing position whose
 * line it shows, and who hears it ask for a seek.
 */
public interface LrcView {

    /** Shows the line at position (milliseconds). */
    void setPosition(long position);

    void setLrcPath(String lrcPath);

    void setLrcText(String lrcText);

    void setLrcSeekListener(LrcSeekListener lrcSeekListener);

    /** No lyrics any more. */
    void reset();
}
