/*
 * A plain ImageView preset to FIT_CENTER, so the whole image fits inside and keeps its
 * proportions.
 */
package com.nordaza.ads.nativead.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 原生广告角上的广告标识图
 */
public class AdLogoView extends ImageView {

    public AdLogoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
