package com.valrevio.kdtk.component.download;

import com.valrevio.kdtk.offline.OfflineDownloadItem;

/**
 * Hears the downloads of a DownloadManager2, on the main thread.
 */
public interface DownloadCallback {

    /**
     * Progress: total and current bytes (total -1 when the server does not tell it), speed in
     * bytes per second.
     */
    void onLoading(String url, long total, long current, long speed);

    /**
     * The download is complete; its file is in place.
     */
    void onSuccess(OfflineDownloadItem entity);
}
