package com.valrevio.kdtk.download;

import java.io.Serializable;

/**
 * One file for the file download service (DownloadService): where it comes from, the file it is
 * written to while downloading (tempPath) and where it goes once complete (savePath), what the
 * notification says (description) and how the file opens (mimeType). The service keeps its state
 * (1 paused, 2 waiting, 3 stopped or failed, 4 complete, 6 downloading), sizes in bytes, and the
 * task's number among the running ones. Tasks are the same when they download the same url.
 */
public class DownloadTask implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;
    private String tempPath;
    private String savePath;
    private String description;
    private String mimeType;
    private int state;
    private int taskId;
    private int fileSize;
    private int curSize;
    private int lastUpdate;

    public DownloadTask() {
    }

    public DownloadTask(String url, String savePath, String description, String mimeType) {
        this.url = url;
        this.savePath = savePath;
        this.tempPath = savePath + ".tmp";
        this.description = description;
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTempPath() {
        return tempPath;
    }

    public void setTempPath(String tempPath) {
        this.tempPath = tempPath;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getCurSize() {
        return curSize;
    }

    public void setCurSize(int curSize) {
        this.curSize = curSize;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(int lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        DownloadTask other = (DownloadTask) o;
        return url != null && url.equals(other.url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }
}
