package com.valrevio.zzm.clickread.event;

/**
 * How the download of a click-read book's offline package ended.
 */
public class DownloadStateEvent {

    /** every file is downloaded */
    public static final int STATE_DOWNLOAD_SUCCESS = 1;
    /** the storage is full */
    public static final int STATE_NO_SPACE = 2;
    /** the network failed */
    public static final int STATE_NETWORK_ERROR = 3;
    /** another failure */
    public static final int STATE_DOWNLOAD_FAIL = 4;

    public final Long bookId;
    public final int state;

    public DownloadStateEvent(Long bookId, int state) {
        this.bookId = bookId;
        this.state = state;
    }
}
