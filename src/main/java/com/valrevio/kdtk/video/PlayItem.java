package com.valrevio.kdtk.video;

import android.text.TextUtils;

import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.sqlite.entity.ResourceTaskEntity;
import com.valrevio.kdtk.user.ProgressManager;
import com.valrevio.kdtk.util.NetworkUtil;
import com.valrevio.media.ResourceUriFetcher;
import com.valrevio.media.UriResolveCallback;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.io.File;
import java.io.Serializable;
import java.util.Set;

/**
 * One video of the player's list (VideoPlayerActivity, VideoPortraitListView): the resource, its
 * download task once looked up (a task with no id stands for "never downloaded"), where it was
 * last played and the second it was watched to. An item without a resource stands for the ad row
 * of the portrait list.
 */
public class PlayItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private ResourceDTO resourceDTO;
    private transient ResourceTaskEntity taskEntity;
    /**
     * The resource's length as its download identity tells it, in bytes.
     */
    private Long length;
    private String playUrl;
    /**
     * Seconds watched.
     */
    private int progress;
    private int retry;

    /**
     * The ad row of the portrait list.
     */
    public PlayItem() {
    }

    public PlayItem(ResourceDTO resourceDTO) {
        this.resourceDTO = resourceDTO;
    }

    public ResourceDTO getResourceDTO() {
        return resourceDTO;
    }

    public ResourceTaskEntity getTaskEntity() {
        return taskEntity;
    }

    /**
     * The item's download task (null: look it up again) and the length its identity gives.
     */
    public void setTaskEntity(ResourceTaskEntity taskEntity, Long length) {
        this.taskEntity = taskEntity;
        this.length = length;
    }

    public Long getLength() {
        return length;
    }

    /**
     * Whether the video's file is downloaded completely and on the device.
     */
    public boolean isExistFile() {
        return taskEntity != null && ResourceTaskEntity.STATUS_COMPLETE.equals(taskEntity.getStatus())
                && !TextUtils.isEmpty(taskEntity.getLocalPath()) && new File(taskEntity.getLocalPath()).isFile();
    }

    /**
     * Whether the video may play without asking: on WiFi, or from its downloaded file.
     */
    public boolean isWifiOrExistFile() {
        return NetworkUtil.isWifiConnected() || isExistFile();
    }

    /**
     * The key the watched second is stored under (ProgressManager).
     */
    public String getUniqueRes() {
        return ProgressManager.makeResourceProgressKey(resourceDTO == null ? null : resourceDTO.getId());
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public int getRetry() {
        return retry;
    }

    public void retryIncrease() {
        retry++;
    }

    /**
     * Whether the video may be shared; a resource that does not say may.
     */
    public Boolean canShare() {
        return resourceDTO != null && !Boolean.FALSE.equals(resourceDTO.getCanShare());
    }

    /**
     * Whether the video may be downloaded; a resource that does not say may.
     */
    public boolean canDownload() {
        return resourceDTO != null && !Boolean.FALSE.equals(resourceDTO.getCanDown());
    }

    /**
     * Hands callback the address to play from: the downloaded file, or else the address the server
     * gives for the resource, avoiding errorHosts.
     */
    public void getRealPath(Set<String> errorHosts, UriResolveCallback callback) {
        if (resourceDTO == null) {
            return;
        }
        if (isExistFile()) {
            callback.getUri(taskEntity.getLocalPath(), resourceDTO.getId());
            return;
        }
        new ResourceUriFetcher(resourceDTO.getId(), resourceDTO.getIdSign(), errorHosts, resourceDTO.getContent(),
                ResourceUriFetcher.PURPOSE_PLAY, callback);
    }

    /**
     * Throws the downloaded file away (it would not play) and downloads it again, at once on WiFi.
     */
    public void restartDownload() {
        if (taskEntity != null && taskEntity.getResId() != null) {
            DownloadManager.getInstance().restartDownloadOnlyWifi(taskEntity, null);
        }
    }

    /**
     * Items are the same when they stand for the same resource.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayItem)) {
            return false;
        }
        PlayItem other = (PlayItem) o;
        if (resourceDTO == null || other.resourceDTO == null || resourceDTO.getId() == null) {
            return false;
        }
        return resourceDTO.getId().equals(other.resourceDTO.getId());
    }

    @Override
    public int hashCode() {
        return resourceDTO == null || resourceDTO.getId() == null ? System.identityHashCode(this)
                : resourceDTO.getId().hashCode();
    }
}
