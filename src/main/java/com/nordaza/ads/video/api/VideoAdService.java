/*
 * Holds the response and error codes passed to VideoAdListener callbacks and a process-wide close
 * flag, and creates ads through one shared VideoAdFactory. Both create methods build the factory
 * lazily under the class lock and cast its result to the subclass matching the mode flag: true for
 * full-screen, false for window.
 */
package com.nordaza.ads.video.api;

import android.app.Activity;

/**
 * 视频广告的一些宏定义和全局变量，例如回调函数中的响应码。
 */
public class VideoAdService
{

    // 广告返回结果空
    public static final int BLANK_RESPONSE = 201;
    public static final int BACK_AMOUNT_RESPONSE = 202;
    // 返回广告非有效视频广告
    public static final int ERROR_NO_VIDEO = 204;
    // 视频播放失败
    public static final int ERROR_PLAYING_VIDEO = 401;
    // 下载文件发生错误
    public static final int ERROR_DOWNLOAD = 400;
    // 自动播放发生错误 
    public static final int ERROR_AUTO_PLAY = 0x193;
    // 手动下载播放发生错误
    public static final int ERROR_MANUAL_DOWNLOAD = 0x194;
  
    
    public static final int OPEN_WEB = 206;
    public static final int LAUNCH_APP = 205;

    
    /**
     * Result codes such as PLAYDONE are the ones the listener documents for onVideoAdFinished.
     */
    public static final int CLOSE_VIDEO = 0x192;
    public static final int PLAYDONE = 207;
    public static final int PLAYDONE_CLOSEDETAIL = 208;
    // 点击下载
    public static final int CLICK_DOWNLOAD = 209;
    // 安装应用完成
    public static final int INSTALL_APK_DONE = 211;
    // 跳过视频状态
    public static final int PLAYDONE_SKIPVIDEO = 212;
    
    
    
    // 视频工厂实例
    private static VideoAdFactory mVideoFactory;
    /** 是否允许中途自动退出 */
    public static boolean isCloseVideoEnable = false;      
      
    /**
     * 创建一个提供播放全屏视频的视频广告实体类.<br/>
     * 
     * 详细请查看{@link FullScreenVideoAd}<br/>
     */
    public static FullScreenVideoAd createFullModelVideoAd(Activity activity,
            String adUnitId)
    {

        // Locking on the class keeps two threads from creating separate factories; the lock also
        // covers the createVideoAd call.
        synchronized (VideoAdService.class)
        {
            if (mVideoFactory == null)
            {
                mVideoFactory = new VideoAdFactory();

            }
            // The cast throws ClassCastException if the factory returns any other type for the
            // full-screen flag.
            return (FullScreenVideoAd)mVideoFactory.createVideoAd(activity, adUnitId, true);
        }
    }

    /**
     * 创建一个提供在现有Layout 动态播放视频的视频广告实体类.<br/>
     * 
     * 详细请查看{@link WindowVideoAd}<br/>
     * 
     */
    public static WindowVideoAd createWindowModelVideoAd(Activity activity,
            String adUnitId)
    {
        synchronized (VideoAdService.class)
        {
            if (mVideoFactory == null)
            {
                mVideoFactory = new VideoAdFactory();
            }
            return (WindowVideoAd)mVideoFactory.createVideoAd(activity, adUnitId, false);

        }
    }
    /**
     * 是否允许在中途由其他功能触发的退出. <br/>
     * @param isCloseVideoEnable
     * 		<code>true</code>:允许退出<br/>
     * 		<code>false</code>:不允许退出<br/>
     * 
     */
    public static void setCloseVideoEnable(boolean isCloseVideoEnable) {
    	// Static and shared by every ad in the process, so one change affects all of them.
    	VideoAdService.isCloseVideoEnable = isCloseVideoEnable;
    }
}
