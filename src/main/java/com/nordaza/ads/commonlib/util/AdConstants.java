package com.nordaza.ads.commonlib.util;

/**
 * SDK 常量，以及 AdManager 初始化时记下的屏幕尺寸。
 */
public final class AdConstants {

    private AdConstants() {
    }

    /**
     * Java system property holding the ad server's base address, e.g. "http://127.0.0.1:8090".
     * It is read at every request; without it no request is sent and loads fail with
     * SDKCode.CODE_HTTP_ERROR.
     */
    public static final String SERVER_URL_PROPERTY = "nordaza.ads.server";

    /** 请求广告的路径，相对于服务器地址 */
    public static final String REQUEST_PATH = "/ads/request";

    /** 上报展示、点击等事件的路径，相对于服务器地址 */
    public static final String EVENT_PATH = "/ads/event";

    /**
     * Ad pages (banner, interstitial, video detail) send commands to the SDK by navigating to
     * this scheme, e.g. "bidm://close".
     */
    public static final String COMMAND_SCHEME = "bidm://";

    /** 平台编码：Android */
    public static final int PLATFORM_CODE = 1;

    /** 接入方式：SDK */
    public static final int PLATFORM_TYPE = 1;

    /**
     * Screen size in pixels, recorded by AdManager.init (0 before that); splash and interstitial
     * requests ask for ads of this size.
     */
    public static int adWidth = 0;
    public static int adHeight = 0;
}
