/*
 * A plain ImageView made clickable when built, so it takes taps even before a click listener is
 * set.
 */
package com.nordaza.ads.splash.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 开屏广告图片
 */
public class SplashImageView extends ImageView {

    public SplashImageView(Context context) {
        super(context);
        setClickable(true);
    }
}
