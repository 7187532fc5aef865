/*
 * An ImageView that shows the v_scale.png bitmap from BitmapUtils, shrunk to fit inside its bounds
 * when needed and never cropped.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.widget.ImageView;

import com.nordaza.ads.commonlib.util.BitmapUtils;

/**
 * 全屏缩小按钮
 *
 */

public class ScaleButton extends ImageView {

    public ScaleButton(Context context) {
        super(context);
        setImageBitmap(BitmapUtils.loadBitmap(context, "v_scale.png"));
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

}
