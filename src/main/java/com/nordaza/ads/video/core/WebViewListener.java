package com.nordaza.ads.video.core;

import org.json.JSONObject;

/**
 * What the video detail page (through JsBridge) asks of and tells the player.
 */
public interface WebViewListener {

    /**
     * 是否横屏全屏播放
     */
    boolean isLandscape();

    /**
     * 交给详情页的广告数据 (Bid_M.setData)
     */
    JSONObject getJsData();

    void onPageLoaded();

    /** 详情页关闭 (bidm://close) */
    void onWebClose();

    /** 重新播放 (bidm://replay) */
    void onWebReplay();

    /** 打开落地页 */
    void onWebOpen(String url);

    /** 应用内跳转 (open://类名) */
    void onWebDeepLink(String link);

    /** 下载安装包 (.apk) */
    void onWebDownload(String url);
}
