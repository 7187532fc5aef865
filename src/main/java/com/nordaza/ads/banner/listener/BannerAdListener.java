/*
 * Callbacks a banner sends to the host app: click, close, show success, and show failure with a
 * numeric code.
 */
package com.nordaza.ads.banner.listener;

import com.nordaza.ads.banner.core.BannerAd;

public interface BannerAdListener {

    /**
     * 广告被点击
     */
    void onAdClick(BannerAd banner);

    /**
     * 广告关闭
     */
    void onAdClose(BannerAd banner);

    /**
     * 广告展示成功
     */
    void onAdShowSuccess(BannerAd banner);

    /**
     * 广告展示失败
     */
    void onAdShowFailed(int code, BannerAd banner);

}
