/*
 * Holds one static play-time value shared by the whole process.
 */
package com.nordaza.ads.model;

/**
 * 当前视频广告已播放的时长（秒），随“播放完成”事件上报。
 */
public class PlayStats {

    public static int playTime = 0;
}
