/*
 * An ImageView that only displays the v_play.png bitmap loaded through BitmapUtils, with default
 * scaling.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.widget.ImageView;

import com.nordaza.ads.commonlib.util.BitmapUtils;

/**
 * 播放按钮
 *
 */

public class PlayButton extends ImageView {

    public PlayButton(Context context) {
        super(context);
        setImageBitmap(BitmapUtils.loadBitmap(context, "v_play.png"));
    }
}
