package com.nordaza.ads.splash.listener;

/**
 * What SplashAdView asks of its loader: the countdown settings of the ad, and the view's events.
 */
public interface SplashAdViewListener {

    /**
     * 展示时长，秒
     */
    int getDelay();

    /**
     * 展示多少秒后可以跳过
     */
    int getSkip();

    /**
     * 1 表示允许跳过
     */
    int getSkipControl();

    void onCountdownFinish();

    void onSkipClick();

    void onAdClick();

    void onViewAttached();

    void onViewDetached();
}
