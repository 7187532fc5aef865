package com.valrevio.zzm.note;

/**
 * How many book notes and video notes a book has.
 */
public class NoteCount {

    private long bookCount;
    private long videoCount;

    public long getBookCount() {
        return bookCount;
    }

    public void setBookCount(long bookCount) {
        this.bookCount = bookCount;
    }

    public long getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(long videoCount) {
        this.videoCount = videoCount;
    }
}
