/*
 * Holds one video ad's content, parsed from the ad server's JSON by fromJson; every field has a
 * default, so missing keys never make parsing fail.
 */
package com.nordaza.ads.model;

import org.json.JSONObject;

/**
 * 视频广告的内容。logoPosition 为标识图位置：0 右上，1 右下，2 左下，3 左上，9 不显示；
 * skipType 为 1 时，播放 skipSeconds 秒后可跳过。
 */
public class VideoAdBean {

    public String adId;
    public String videoUrl;
    /** 视频封面 */
    public String coverUrl;
    /** 落地页 */
    public String clickUrl;
    /** 播放完成后显示的详情页 */
    public String detailUrl;
    /** 形如 open://类名 的应用内跳转 */
    public String deepLink;
    /** 推广应用的安装包地址，空表示不是下载类广告 */
    public String downloadUrl;
    public String packageName;
    public String title;
    public String description;
    public String iconUrl;
    public String logoUrl;
    public int logoPosition = 9;
    public int skipType = 0;
    public int skipSeconds = 0;
    /** 全屏播放时是否随传感器旋转，否则固定横屏 */
    public boolean autoRotate = false;

    /**
     * Reads the fields of the same names from an ad of the ad server.
     */
    public static VideoAdBean fromJson(JSONObject json) {
        VideoAdBean bean = new VideoAdBean();
        // Only adId defaults to null; the other text fields default to "".
        bean.adId = json.optString("adId", null);
        bean.videoUrl = json.optString("videoUrl", "");
        bean.coverUrl = json.optString("coverUrl", "");
        bean.clickUrl = json.optString("clickUrl", "");
        bean.detailUrl = json.optString("detailUrl", "");
        bean.deepLink = json.optString("deepLink", "");
        bean.downloadUrl = json.optString("downloadUrl", "");
        bean.packageName = json.optString("packageName", "");
        bean.title = json.optString("title", "");
        bean.description = json.optString("description", "");
        bean.iconUrl = json.optString("iconUrl", "");
        bean.logoUrl = json.optString("logoUrl", "");
        // A missing position falls back to 9, the same value the field starts with.
        bean.logoPosition = json.optInt("logoPosition", 9);
        // optInt also accepts numeric strings and truncates decimals, so "1.9" gives 1.
        bean.skipType = json.optInt("skipType", 0);
        bean.skipSeconds = json.optInt("skipSeconds", 0);
        // optBoolean also accepts the strings "true" and "false"; anything else gives false.
        bean.autoRotate = json.optBoolean("autoRotate", false);
        return bean;
    }
}
