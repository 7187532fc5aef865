package com.valrevio.diagnosis.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * One viewing of one resource, stored through ORMLite until it is reported in a batch
 * (ResViewLogService.adds). The events of the viewing (ResourceViewEvent) point at it through
 * their resourceViewLogId. ready marks a log whose viewing has ended and that may be reported.
 */
@DatabaseTable(tableName = "ResourceViewLog")
public class ResourceViewLog {

    /**
     * ORMLite assigns this on insert, so it stays null until the row is saved.
     */
    @DatabaseField(generatedId = true)
    private volatile Long id;

    /**
     * 资源ID
     */
    @DatabaseField
    private Long resourceId;

    /**
     * 播放或打开的地址（本地路径或网络地址）
     */
    @DatabaseField
    private String path;

    /**
     * 文件大小，字节
     */
    @DatabaseField
    private Long fileLength;

    @DatabaseField
    private String md5;

    @DatabaseField
    private Date startTime;

    /**
     * 浏览时长，毫秒
     */
    @DatabaseField
    private Long duration;

    /**
     * 浏览结束、可以上报
     */
    @DatabaseField
    private boolean ready;

    @DatabaseField
    private Date gmtCreated;

    @DatabaseField
    private Date gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Long getFileLength() {
        return fileLength;
    }

    public void setFileLength(Long fileLength) {
        this.fileLength = fileLength;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public Date getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Date gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    @Override
    public String toString() {
        return "ResourceViewLog{" +
                "id=" + id +
                ", resourceId=" + resourceId +
                ", path='" + path + '\'' +
                ", fileLength=" + fileLength +
                ", md5='" + md5 + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", ready=" + ready +
                '}';
    }
}
