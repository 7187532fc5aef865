package com.valrevio.kdtk.download;

import com.valrevio.download.DownloadTaskListener;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.yt.ytdeep.client.dto.ResourceDTO;

/**
 * The downloads of resources for offline use, as the players see them: the download task of a
 * resource's file, and a fresh download of a file that turned out to be broken.
 */
public interface OfflineResourceManager {

    /**
     * The stored download task of the resource resId; null when it was never downloaded.
     */
    ResourceTaskEntity getResourceTaskEntity(Long resId);

    /**
     * The download task of the resource: the stored one, or a new one (not yet stored) that
     * downloads the resource's file to its place in the download folder.
     */
    ResourceTaskEntity genResourceTaskEntity(ResourceDTO resourceDTO);

    /**
     * Throws the task's file away and downloads it again, at once on WiFi; on another network the
     * task waits until it is started again. listener may be null.
     */
    void restartDownloadOnlyWifi(ResourceTaskEntity taskEntity, DownloadTaskListener listener);
}
