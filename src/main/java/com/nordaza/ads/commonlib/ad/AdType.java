/*
 * The kinds of ad; a constant's name is sent as adType in requests.
 */
package com.nordaza.ads.commonlib.ad;

/**
 * 广告类型。名称随请求发给广告服务器。
 */
public enum AdType {
    SPLASH,
    BANNER,
    INTERSTITIAL,
    NATIVEAD,
    INSTREAMAD,
    VODEOAD
}
