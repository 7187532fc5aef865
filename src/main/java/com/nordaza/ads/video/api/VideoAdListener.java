package com.nordaza.ads.video.api;

/**
 * 视频广告监听类
 */
public interface VideoAdListener
{
    /**
     * 视频已加载成功，可以播放了。
     * 客户端可选择在此回调播放视频{@link VideoAd#playAlreadyPreparedVideo()} <br/>
     * @param videoAd
     *            当前被回调的广告。<br/>
     */
    void onLoadSuccess(VideoAd videoAd);

    /**
     * 视频加载错误.<br/>
     * @param errorcode
     *            错误码，例如 {@link VideoAdService#ERROR_NO_VIDEO}<br/>
     */
    void onLoadFailed(VideoAd videoAd, int errorcode);

    /**
     * 视频准备播放.<br/>
     * @param videoAd
     *            当前被回调的广告。<br/>
     */
    void onReadyPlay(VideoAd videoAd);

    /**
     * 视频播放结束. <br/>
     * 
     * @param videoAd
     *            当前被回调的广告。<br/>
     * @param resultcode
     *            视频播放结束状态码，例如 {@link VideoAdService#PLAYDONE}
     */
    void onVideoAdFinished(VideoAd videoAd, int resultcode);

    
    /**
     * 播放视频错误. <br/>
     * @param errorcode
     *            错误码，例如 {@link VideoAdService#ERROR_PLAYING_VIDEO}、
     *            {@link VideoAdService#ERROR_AUTO_PLAY}<br/>
     */
    void onPlayError(VideoAd videoAd,int errorcode);

    /**
     * 广告点击反馈.<br/>
     * 
     * @param response
     *            点击响应码,具体见{@link VideoAdService}
     */
    void onClickAd(int response);
    
}
