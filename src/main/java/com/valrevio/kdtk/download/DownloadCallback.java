package com.valrevio.kdtk.download;

/**
 * Hears the tasks of the file download service (DownloadService), on its download threads.
 */
public interface DownloadCallback {

    /** The task's file size is known and its download began. */
    void onStarted(DownloadTask task);

    /** More of the task's file is in (reported about each 1%). */
    void onProgress(DownloadTask task);

    /** The task ended: its state is 4 when complete, 3 when it failed. */
    void onCompelete(DownloadTask task);
}
