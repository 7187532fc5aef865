/*
 * Bundles the inputs for a play or download lookup of one resource: the action string, client app
 * type, link lifetime in seconds, caller IP, optional host allow and deny sets, and flags for m3u8
 * playlists and HTTPS. The shorter constructors all delegate to the nine-argument one and fill the
 * omitted values with false or null.
 */
package com.yt.ytdeep.client.dto;

import java.util.Set;

public class ResPlayRequest {

    /**
     * The action field is compared against these strings. Because action holds any String, a value
     * other than "play" or "down" matches neither.
     */
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_DOWNLOAD = "down";
    /**
     * The fields are package-private, so classes in the same package can read and write them
     * without going through the accessors.
     */
    Long resId;
    String action;
    boolean openM3u8;
    Integer appType;
    Integer validSeconds;
    String ip;
    Set<String> whiteHosts;
    Set<String> blackHosts;
    boolean https;
    /**
     * No constructor sets downLoad. It stays false until setDownLoad is called.
     */
    boolean downLoad;

    public ResPlayRequest(){

    }

    public ResPlayRequest(Long resId, String action, boolean openM3u8, Integer appType, Integer validSeconds, String ip, Set<String> whiteHosts, Set<String> blackHosts, boolean https) {
        this.resId = resId;
        this.action = action;
        this.openM3u8 = openM3u8;
        this.appType = appType;
        this.validSeconds = validSeconds;
        this.ip = ip;
        this.whiteHosts = whiteHosts;
        this.blackHosts = blackHosts;
        this.https = https;
    }

    /**
     * Passes null for both host sets, so consumers must handle an absent whitelist and blacklist.
     */
    public ResPlayRequest(Long resId, String action, boolean openM3u8, Integer appType, Integer validSeconds, String ip,boolean https) {
        this(resId,action,openM3u8,appType,validSeconds,ip, null,null,https);
    }

    /**
     * Also fixes openM3u8 to false.
     */
    public ResPlayRequest(Long resId, String action, Integer appType, Integer validSeconds, String ip, boolean https) {
        this(resId,action,false,appType,validSeconds,ip, null,null,https);
    }

    /**
     * Fixes both openM3u8 and https to false. For example, new ResPlayRequest(7L, ACTION_PLAY, 1,
     * 300, ip) yields a plain-HTTP, non-m3u8 request valid for 300 seconds.
     */
    public ResPlayRequest(Long resId, String action, Integer appType, Integer validSeconds, String ip) {
        this(resId,action,false,appType,validSeconds,ip, null,null,false);
    }

    public Long getResId() {
        return resId;
    }

    public void setResId(Long resId) {
        this.resId = resId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public boolean isOpenM3u8() {
        return openM3u8;
    }

    public void setOpenM3u8(boolean openM3u8) {
        this.openM3u8 = openM3u8;
    }

    public Integer getAppType() {
        return appType;
    }

    public void setAppType(Integer appType) {
        this.appType = appType;
    }

    public Integer getValidSeconds() {
        return validSeconds;
    }

    public void setValidSeconds(Integer validSeconds) {
        this.validSeconds = validSeconds;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Set<String> getWhiteHosts() {
        return whiteHosts;
    }

    public void setWhiteHosts(Set<String> whiteHosts) {
        this.whiteHosts = whiteHosts;
    }

    public Set<String> getBlackHosts() {
        return blackHosts;
    }

    public void setBlackHosts(Set<String> blackHosts) {
        this.blackHosts = blackHosts;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }
}
