/*
 * Shows a blurred cover image with a frame-animated loading indicator on top, for use as a mask
 * over the video. Changing the view's visibility starts or stops the loading animation, so it only
 * runs while the mask is shown. render loads a thumbnail URL blurred into the image, and click
 * listeners go to the back button inside the layout.
 */
package com.valrevio.zzm.live.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.kdtk.view.BaseCustomView;

/**
 * 顶部的视频的遮罩
 */
public class LiveImageMaskAndLoading extends BaseCustomView {
    private ImageView image;
    private ImageView loading;

    public LiveImageMaskAndLoading(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public LiveImageMaskAndLoading(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveImageMaskAndLoading(final Context context) {
        super(context);
    }

    @Override
    protected void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.view_live_image_mask_and_loading, this);
        image = (ImageView) findViewById(R.id.iv_image);
        loading = (ImageView) findViewById(R.id.iv_loading);
    }

    @Override
    public void setVisibility(final int visibility) {
        // Any value other than VISIBLE, whether INVISIBLE or GONE, stops the animation, and this
        // happens before the view's own visibility changes.
        if (visibility == VISIBLE) {
            startLoading();
        } else {
            stopLoading();
        }
        super.setVisibility(visibility);
    }

    /**
     * The cast needs the loading ImageView's drawable to be an AnimationDrawable, or it throws
     * ClassCastException.
     */
    private void startLoading() {
        ((AnimationDrawable) loading.getDrawable()).start();
    }

    private void stopLoading() {
        ((AnimationDrawable) loading.getDrawable()).stop();
    }


    public void render(final String thumb) {
        // A null or empty thumb leaves whatever image is already shown in place.
        if (!TextUtils.isEmpty(thumb)) {
            // Blurs with radius 25, reusing bitmaps from Glide's shared pool.
            ImageLoader2.loadImage(getContext(), thumb, image, new jp.wasabeef.glide.transformations.BlurTransformation(getContext(), com.bumptech.glide.Glide.get(getContext()).getBitmapPool(), 25));
        }
    }

    /**
     * Clicks on the mask itself get no listener; only the back button gets it.
     */
    @Override public void setOnClickListener(@Nullable final OnClickListener l) {
        findViewById(R.id.ib_back).setOnClickListener(l);
    }
}
