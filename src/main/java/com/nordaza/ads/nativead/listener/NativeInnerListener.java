/*
 * Events a native ad view reports: attached, detached and clicked.
 */
package com.nordaza.ads.nativead.listener;

/**
 * NativeAdView 向加载器报告的事件
 */
public interface NativeInnerListener {

    void onAdViewAttached();

    void onAdViewDetached();

    void onAdViewClick();
}
