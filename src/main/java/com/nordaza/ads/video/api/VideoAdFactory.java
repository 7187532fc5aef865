/*
 * A package-private factory with no state: each call builds a new ad bound to the given activity
 * and ad unit id.
 */
package com.nordaza.ads.video.api;

import android.app.Activity;

/**
 * 创建视频广告实体：全屏模式为 FullScreenVideoAd，否则为 WindowVideoAd。
 */
class VideoAdFactory {

    VideoAd createVideoAd(Activity activity, String adUnitId, boolean fullModel) {
        if (fullModel) {
            return new FullScreenVideoAd(activity, adUnitId);
        }
        return new WindowVideoAd(activity, adUnitId);
    }
}
