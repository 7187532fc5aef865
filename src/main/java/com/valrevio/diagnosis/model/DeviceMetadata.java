/*
 * Collects a snapshot of device facts into a plain mutable holder: model name, OS release, screen
 * density, network kind, free storage bytes and, on request, the last known latitude and
 * longitude. The static create method reads Build constants and the given Context and fills a
 * fresh instance, with the storage lookup wrapped in its own try so a failure there does not stop
 * the remaining reads. netType holds a code from NetworkType.determineNetworkType; netState is
 * reachable only through its setter, since create never fills it.
 */
package com.valrevio.diagnosis.model;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.valrevio.base.tool.LocationUtils;

import java.io.File;

public class DeviceMetadata {
    //设备名
    private String deviceName;
    //os版本
    private String osVersion;
    //设备dpi
    private int dpi;
    //网络状态
    private int netType;
    //纬度
    private double lat;
    //经度
    private double lon;
    //可用磁盘
    private long diskFree;
    //当前的状态
    private String netState;


    public String getNetState() {
        return netState;
    }

    public void setNetState(String netState) {
        this.netState = netState;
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

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public long getDiskFree() {
        return diskFree;
    }

    public void setDiskFree(long diskFree) {
        this.diskFree = diskFree;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    @Override
    public String toString() {
        return "DeviceMetadata{" +
                "deviceName='" + deviceName + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", netType=" + netType +
                ", lat=" + lat +
                ", lon=" + lon +
                ", diskFree=" + diskFree +
                ", dpi=" + dpi +
                '}';
    }

    /**
     * With getLocation false, or when no last known location exists, lat and lon keep their
     * default 0.0, so a 0.0 pair can also mean no position was read.
     */
    public static DeviceMetadata create(Context context, boolean getLocation) {
        DeviceMetadata deviceMetadata = new DeviceMetadata();
        //设备名称
        deviceMetadata.setDeviceName(Build.MODEL);

        //磁盘可用
        try {
            // Any exception in this block leaves diskFree at its default 0 and lets create carry
            // on with density, network, OS and location.
            File internalFileDir = context.getFilesDir().getAbsoluteFile();
            long internalFreeBytes = internalFileDir.getFreeSpace();
            // getExternalFilesDir returns null when shared storage is not available, and that case
            // counts as 0 free bytes; for example 2,000,000,000 internal plus 500,000,000 external
            // stores 2,500,000,000.
            File externalFileDir = context.getExternalFilesDir(null);
            long externalFreeBytes = externalFileDir != null ? externalFileDir.getFreeSpace() : 0;
            deviceMetadata.setDiskFree(internalFreeBytes + externalFreeBytes);
        }catch (Exception e) {
        }

        //设备dpi
        deviceMetadata.setDpi(context.getResources().getDisplayMetrics().densityDpi);

        //determineNetworkType must be called with a context
        deviceMetadata.setNetType(NetworkType.determineNetworkType(context));

        deviceMetadata.setOsVersion(Build.VERSION.RELEASE);

        if(getLocation) {
            Location location = LocationUtils.getBestLastKnownLocation(context);
            if (location != null) {
                deviceMetadata.setLat(location.getLatitude());
                deviceMetadata.setLon(location.getLongitude());
            }
        }

        return deviceMetadata;
    }

}
