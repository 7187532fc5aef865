package com.valrevio.download;

import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;

/**
 * Follows one download task of DownloadManager. The calls come from the manager's download
 * threads, not from the main thread.
 */
public interface DownloadTaskListener {

    /**
     * The task is stored and queued (or already complete).
     */
    void onTaskInitiated(ResourceTaskEntity resourceTaskEntity);

    /**
     * curLength of totalLength bytes are written; totalLength is -1 while the size is unknown.
     */
    void onProgress(ResourceTaskEntity resourceTaskEntity, long curLength, long totalLength);

    /**
     * The download failed with e; code is one of DownloadManager.ERROR_*. onExit follows.
     */
    void onError(ResourceTaskEntity resourceTaskEntity, Exception e, int code);

    /**
     * The task left the download thread: success is true when the file is complete, false when it
     * failed or was stopped.
     */
    void onExit(ResourceTaskEntity resourceTaskEntity, boolean success);
}
