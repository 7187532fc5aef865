package com.valrevio.kdtk.download;

import android.os.IInterface;

/**
 * What the file download service (DownloadService) does for its local clients, who get it from
 * the service's binder (queryLocalInterface).
 */
public interface DownloadControl extends IInterface {

    /** Queues the task, or queues it again after a pause. */
    void start(DownloadTask task);

    /** Pauses the task; it stays queued, to be started again. */
    void pause(DownloadTask task);

    /** Stops the task and takes it off the queue. */
    void stop(DownloadTask task);

    /** Who hears the tasks' progress; null: nobody. */
    void setCallback(DownloadCallback callback);
}
