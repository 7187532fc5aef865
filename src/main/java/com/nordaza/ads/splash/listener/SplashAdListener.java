package com.nordaza.ads.splash.listener;

/**
 * 应用接收开屏广告管理器的状态回调接口。应用可以为开屏广告管理器设置SplashAdListener，
 * 在成功接收开屏广告后或广告展开或消失时收到相关回调。
 */
public interface SplashAdListener {

    /**
     * 广告信息加载成功
     */
    public void onAdLoaded();

    /**
     * 广告展示成功
     */
    public void onAdShowSuccess();

    /**
     * 广告加载失败<br>
     */
    public void onFailed(int code);

    /**
     * 广告消失
     */
    public void onAdClose();

    /**
     * 广告被点击
     */
    public void onAdClick();

}
