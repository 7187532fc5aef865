package com.valrevio.zzm.clickread.event;

/**
 * Whether the download of a click-read book's offline package could start; progress is the part
 * (0 to 1) already downloaded.
 */
public class DownloadResultEvent {

    public final Long bookId;
    public final boolean success;
    public final float progress;

    public DownloadResultEvent(Long bookId, boolean success, float progress) {
        this.bookId = bookId;
        this.success = success;
        this.progress = progress;
    }
}
