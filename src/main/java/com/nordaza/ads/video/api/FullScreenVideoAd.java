/*
 * Plays a video ad in its own full-screen activity: showVideo hands this ad to VideoActivity
 * through the static VideoActivity.currentAd field and then starts that activity, which takes the
 * ad's video window into its own layout.
 */
package com.nordaza.ads.video.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nordaza.ads.commonlib.util.Logger2;
import com.nordaza.ads.video.core.VideoActivity;

/**
 * 播放时为全屏Activity的视频广告类。
 */
public class FullScreenVideoAd extends VideoAd
{

    protected FullScreenVideoAd(Activity contextActivity, String adUintId)
    {
        super(contextActivity, adUintId, true);
    }     

    /** 调用此方法开始显示视频, 异步启动播放 */
    public void showVideo(Context context)
    {

        if (context == null)
        {
            Logger2.error("context is null");
        }
        else if (Build.VERSION.SDK_INT < 14)
        {

            Logger2.error("暂时不支持android4.0以下机型");
        }
        else
        {
            // VideoActivity reads this static field in onCreate, so it has to be set before
            // startActivity.
            VideoActivity.currentAd = FullScreenVideoAd.this;
            Intent intent = new Intent(context, VideoActivity.class);
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity))
            {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
