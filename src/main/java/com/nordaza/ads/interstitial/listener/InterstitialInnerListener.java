/*
 * Callbacks an interstitial ad view makes into its controller.
 */
package com.nordaza.ads.interstitial.listener;

/**
 * 插屏广告视图向内部控制类报告的事件
 */
public interface InterstitialInnerListener {

    /**
     * 广告网页中的链接被点击
     */
    void handleUrl(String url);

    void onAdViewAttached();

    void onAdViewDetached();
}
