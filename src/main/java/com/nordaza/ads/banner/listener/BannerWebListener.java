/*
 * Receives the URL of each link tapped in a banner's web page.
 */
package com.nordaza.ads.banner.listener;

/**
 * 横幅网页中的链接点击
 */
public interface BannerWebListener {

    void onUrlClick(String url);
}
