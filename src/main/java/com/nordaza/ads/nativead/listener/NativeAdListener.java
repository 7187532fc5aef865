package com.nordaza.ads.nativead.listener;

import com.nordaza.ads.nativead.core.NativeAd;

/**
 * 应用接收原生广告的状态回调接口。应用可以为原生广告设置NativeAdListener，
 * 在原生广告加载成功或失败时收到相关回调。
 */
public interface NativeAdListener {
    /**
     * NativeAd load成功.<br>
     */
    void onReceiveAd(NativeAd ad);

    /**
     * NativeAd Load 失败.<br>
     */
    void onFailed(NativeAd ad, int code);

}
