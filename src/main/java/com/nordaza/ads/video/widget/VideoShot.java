/*
 * The video's cover picture, scaled to fit and centred, with black filling the space it leaves.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

/**
 * 视频封面：播放前与加载中显示的视频截图，按比例居中，黑底。
 */
public class VideoShot extends ImageView {

    public VideoShot(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setBackgroundColor(Color.BLACK);
    }
}
