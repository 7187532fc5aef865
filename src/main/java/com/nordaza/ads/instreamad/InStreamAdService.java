package com.nordaza.ads.instreamad;

/**
 * 贴片广告的全局开关
 */
public class InStreamAdService {

    /** 为 true 时允许在非 Wi-Fi 网络下加载视频 */
    public static boolean allowNonWifiLoad = false;

    /** 是否在视频右下角显示“查看详情” */
    public static boolean showDetailText = true;

    /** 是否显示倒计时圆环 */
    public static boolean showProgressBar = true;
}
