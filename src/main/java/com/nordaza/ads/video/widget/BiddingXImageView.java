/*
 * A plain ImageView for the ad-source mark; it adds no behaviour.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * 视频上角的广告来源标识图
 */
public class BiddingXImageView extends ImageView {

    public BiddingXImageView(Context context) {
        super(context);
    }
}
