/*
 * Integer result codes shared by the SDK: -1 unknown, 0–3 for network, HTTP, preload and
 * load-state failures, and 201 and up for responses.
 */
package com.nordaza.ads.commonlib;

public interface SDKCode {


    int CODE_BACK_AMOUNT = 202;

    /**
     * 广告返回空页面
     */
    int CODE_BLANK_RESPONSE = 201;

    /**
     * 未知错误
     */
    int CODE_UNKNOWN_ERROR = -1;

    //网络状态不好
    int CODE_BAD_NETWORK = 0;

    //http 错误
    int CODE_HTTP_ERROR = 1;

    //预加载失败
    int CODE_PRELOAD_FAILED = 2;

    //广告没有加载或者已经过期
    int CODE_NOT_LOADED_OR_EXPIRED = 3;
}
