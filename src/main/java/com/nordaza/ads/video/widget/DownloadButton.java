/*
 * An ImageView preset with the v_download.png bitmap from BitmapUtils, center-cropped and
 * wrap-content sized, with adjustViewBounds so its bounds keep the bitmap's aspect ratio.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nordaza.ads.commonlib.util.BitmapUtils;

/**
 * 下载按钮
 *
 */

public class DownloadButton extends ImageView {

    public DownloadButton(Context context) {
        super(context);
        setImageBitmap(BitmapUtils.loadBitmap(context, "v_download.png"));
        setScaleType(ImageView.ScaleType.CENTER_CROP);
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setAdjustViewBounds(true);
    }

}
