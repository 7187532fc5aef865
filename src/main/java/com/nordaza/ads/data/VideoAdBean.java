package com.nordaza.ads.data;

import org.json.JSONObject;

/**
 * 贴片视频广告的内容。position 为标识图位置：0 右上，1 右下，2 左下，3 左上，9 不显示。
 */
public class VideoAdBean {

    public String adId;
    public String videoUrl;
    /** 视频截图 */
    public String imageUrl;
    /** 标识图地址 */
    public String url;
    public int position = 9;
    public String clickUrl;

    /**
     * Reads the fields "adId", "videoUrl", "imageUrl", "logoUrl", "logoPosition" and "clickUrl".
     */
    public static VideoAdBean fromJson(JSONObject json) {
        VideoAdBean bean = new VideoAdBean();
        bean.adId = json.optString("adId", null);
        bean.videoUrl = json.optString("videoUrl", "");
        bean.imageUrl = json.optString("imageUrl", "");
        bean.url = json.optString("logoUrl", "");
        bean.position = json.optInt("logoPosition", 9);
        bean.clickUrl = json.optString("clickUrl", "");
        return bean;
    }
}
