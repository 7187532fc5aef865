package com.obrilia.media.lrc;

/**
 * One line of lyrics: when it starts (milliseconds) and its text.
 */
public class LrcRow implements Comparable<LrcRow> {

    /** The time as written, e.g. "01:02.50": the label of the seek line. */
    public String subText;
    public long time;
    public String text;

    public LrcRow() {
    }

    public LrcRow(String subText, long time, String text) {
        this.subText = subText;
        this.time = time;
        this.text = text;
    }

    @Override
    public int compareTo(LrcRow another) {
        return time < another.time ? -1 : (time == another.time ? 0 : 1);
    }

    @Override
    public String toString() {
        return "[" + subText + "]" + text;
    }
}
