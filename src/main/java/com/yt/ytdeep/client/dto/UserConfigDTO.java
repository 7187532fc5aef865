/*
 * Carries client configuration values: server time and clock offset, payment and ad switches,
 * primary, backup and preview server addresses, the chosen video and audio players, and lists of
 * check-resource ids and hosts to ping. The two lists start as null and are created on the first
 * add call, so their getters return null if nothing was added or set.
 */
package com.yt.ytdeep.client.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserConfigDTO implements Serializable {
    private static final long serialVersionUID = 1773048571071735970L;
    /****播放器类型****/
    public final static Integer VIDEOPLAYER_IJKPLAYER = 1; //ijkplayer
    public final static Integer VIDEOPLAYER_ANDROIDPLAYER = 2;//androidplayer
    public final static Integer VIDEOPLAYER_EXOPLAYER = 3;//exoplayer

    public final static Integer AUDIOPLAYER_IJKPLAYER = 1; //ijkplayer
    public final static Integer AUDIOPLAYER_ANDROIDPLAYER = 2;//androidplayer
    public final static Integer AUDIOPLAYER_EXOPLAYER = 3;//exoplayer


    /**
     * 服务器时间
     */
    private Date serverTime;
    /**
     * 与客户端的时间差
     */
    private long deltaTime;
    /**
     * 是否开启苹果支付
     */
    private boolean useIAP;
    /**
     * 主服务器IP
     */
    private String server;
    /**
     * 备服务器IP
     */
    private String bakServer;
    /**
     * 预览服务器IP
     */
    private String preViewServer;
    /**
     * 播放器类型
     */
    private int videoPlayer;

    /**
     * 音频播放器类型
     */
    private int audioPlayer = AUDIOPLAYER_IJKPLAYER;

    /**
     * 是否在直播互动课程中开启图片广告
     */
    private boolean openAd = false;

    public boolean isOpenAd() {
        return openAd;
    }

    public void setOpenAd(boolean openAd) {
        this.openAd = openAd;
    }

    /**
     * 检测CheckRes资源文件ID
     */
    private List<String> checkRess;
    /**
     * ping hosts
     */
    private List<String> pingHosts;

    public List<String> getPingHosts() {
        return pingHosts;
    }

    public void setPingHosts(List<String> pingHosts) {
        this.pingHosts = pingHosts;
    }

    /**
     * Creates the list lazily, then appends, keeping duplicates and nulls. If a list was supplied
     * through setPingHosts, hosts are added to that same object, so it must be mutable.
     */
    public void addPingHost(String pingHost){
        if(pingHosts == null){
            pingHosts = new ArrayList<>();
        }
        pingHosts.add(pingHost);
    }

    /**
     * Uses the same lazy creation as addPingHost, applied to checkRess.
     */
    public void addCheckRes(String checkRes){
        if(checkRess == null){
            checkRess = new ArrayList<>();
        }
        checkRess.add(checkRes);
    }

    public int getAudioPlayer() {
        return audioPlayer;
    }

    public void setAudioPlayer(int audioPlayer) {
        this.audioPlayer = audioPlayer;
    }

    /**
     * Returns 0 until set, a number that no VIDEOPLAYER_ constant uses, whereas audioPlayer starts
     * at 1.
     */
    public int getVideoPlayer() {
        return videoPlayer;
    }

    public void setVideoPlayer(int videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    public Date getServerTime() {
        return serverTime;
    }

    public void setServerTime(Date serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * A primitive long, so it reads 0 rather than null when never set.
     */
    public long getDeltaTime() {
        return deltaTime;
    }

    public void setDeltaTime(long deltaTime) {
        this.deltaTime = deltaTime;
    }

    public boolean isUseIAP() {
        return useIAP;
    }

    public void setUseIAP(boolean useIAP) {
        this.useIAP = useIAP;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getBakServer() {
        return bakServer;
    }

    public void setBakServer(String bakServer) {
        this.bakServer = bakServer;
    }

    public String getPreViewServer() {
        return preViewServer;
    }

    public void setPreViewServer(String preViewServer) {
        this.preViewServer = preViewServer;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect this object.
     */
    public List<String> getCheckRess() {
        return checkRess;
    }

    public void setCheckRess(List<String> checkRess) {
        this.checkRess = checkRess;
    }
}
