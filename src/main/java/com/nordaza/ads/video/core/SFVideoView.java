/*
 * Measures to whatever its parent offers, so the video stretches to fill the view rather than
 * keeping its aspect ratio.
 */
package com.nordaza.ads.video.core;

import android.content.Context;
import android.widget.VideoView;

/**
 * 铺满父布局的 VideoView：不按视频比例缩小，视频画面拉伸到视图大小。
 */
public class SFVideoView extends VideoView {

    public SFVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, getDefaultSize uses the spec size for EXACTLY and AT_MOST and 0 for
        // UNSPECIFIED; the video's own size is never consulted.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
