/*
 * Flattens a viewing log, one of its events and a snapshot of the device into a single
 * serializable record. The static from() does all the copying in one pass; every other member is a
 * plain field accessor or toString. mediaType is the one field from() leaves alone, so a caller
 * sets it afterwards. Nothing links the record back to its sources once it is built, so a report
 * can be sent on its own.
 */
package com.valrevio.diagnosis.model;

import android.content.Context;

import java.io.Serializable;
import java.util.Date;

/**
 * A failure to play or open a resource, as reported to the server (ResViewErrorService.add): the
 * viewing it happened in, the error event itself and the state of the device at that moment.
 */
public class ResourceViewErrorEvent implements Serializable {

    /**
     * Kept at 1; changing it makes copies serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 1L;

    // ===== 浏览记录 =====
    private Long resourceViewLogId;
    /**
     * These four come from the viewing log in from(); DiagnosisHelper stores fileLength and md5 as
     * null when they are unknown, so null here means the same.
     */
    private Long resourceId;
    private String path;
    private Long fileLength;
    private String md5;
    /**
     * 资源的媒体类型（ResourceDTO.mediaType），由调用者填写
     */
    private Integer mediaType;

    // ===== 错误事件 =====
    private Integer eventType;
    private String eventName;
    private Integer startPosition;
    /**
     * Holds the event's start time, taken from event.getStartTime(), not the moment the report was
     * built.
     */
    private Date eventTime;
    private String remark;

    // ===== 设备状态 =====
    private String deviceName;
    private String osVersion;
    /**
     * Primitives, unlike the fields above: with no context from() leaves them at 0, and such a 0
     * cannot be told apart from a measured value of 0.
     */
    private int netType;
    private int dpi;
    private long diskFree;

    /**
     * Joins a viewing log, the error event and the device's present state into one report.
     * Either the log or the event may be null; their parts then stay empty. The location is not
     * read.
     */
    public static ResourceViewErrorEvent from(Context context, ResourceViewLog log, ResourceViewEvent event) {
        ResourceViewErrorEvent error = new ResourceViewErrorEvent();
        if (log != null) {
            error.setResourceViewLogId(log.getId());
            error.setResourceId(log.getResourceId());
            error.setPath(log.getPath());
            error.setFileLength(log.getFileLength());
            error.setMd5(log.getMd5());
        }
        if (event != null) {
            error.setEventType(event.getEventType());
            error.setEventName(event.getEventName());
            error.setStartPosition(event.getStartPosition());
            error.setEventTime(event.getStartTime());
            error.setRemark(event.getRemark());
        }
        // The device snapshot needs a context; with null, deviceName and osVersion stay null.
        if (context != null) {
            // Read fresh on each call, so the figures describe the device when the report is made,
            // which may be later than the event itself.
            DeviceMetadata device = DeviceMetadata.create(context, false);
            error.setDeviceName(device.getDeviceName());
            error.setOsVersion(device.getOsVersion());
            error.setNetType(device.getNetType());
            error.setDpi(device.getDpi());
            error.setDiskFree(device.getDiskFree());
        }
        return error;
    }

    public Long getResourceViewLogId() {
        return resourceViewLogId;
    }

    public void setResourceViewLogId(Long resourceViewLogId) {
        this.resourceViewLogId = resourceViewLogId;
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

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Integer getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(Integer startPosition) {
        this.startPosition = startPosition;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public long getDiskFree() {
        return diskFree;
    }

    public void setDiskFree(long diskFree) {
        this.diskFree = diskFree;
    }

    @Override
    public String toString() {
        // Prints identifiers, event and device type only; path, md5, fileLength, eventTime,
        // remark, dpi and diskFree are not part of the text.
        return "ResourceViewErrorEvent{" +
                "resourceViewLogId=" + resourceViewLogId +
                ", resourceId=" + resourceId +
                ", mediaType=" + mediaType +
                ", eventType=" + eventType +
                ", eventName='" + eventName + '\'' +
                ", startPosition=" + startPosition +
                ", deviceName='" + deviceName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", netType=" + netType +
                '}';
    }
}
