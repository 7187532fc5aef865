/*
 * Extends GestureImageView to load an image by URL through DisplayUtil.ImageLoadTask and play
 * frame animations while a load that is not cached is pending. A caller can set an animation
 * resource, then calls setUrl with a separate loading ImageView. When a non-null bitmap arrives,
 * the running animation stops, the loading view hides and the bitmap is shown.
 */
package com.valrevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.polites.android.GestureImageView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DisplayUtil;

public class YTGestureImageView extends GestureImageView {
    /**
     * 0 means none; only values above 0 are shown in this view while loading.
     */
    private int animationResource;

    public YTGestureImageView(Context context) {
        super(context);
    }

    public YTGestureImageView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public YTGestureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnimationResource(int resource) {
        this.animationResource = resource;
    }

    /**
     * Holds the last animation started. The loading view's animation overwrites the one started on
     * this view, so only the loading view's animation is stopped later.
     */
    private AnimationDrawable animationDrawable;

    /**
     * The loading view is shown and animated only when the image is not cached. It is hidden only
     * when a bitmap arrives, so a null bitmap leaves it visible. R.anim.image_loading and the
     * animation resource must be animation-lists for the casts to succeed.
     */
    public void setUrl(String url, final ImageView loading) {
        final DisplayUtil.ImageLoadTask loadTask = new DisplayUtil.ImageLoadTask(url);
        // 没有缓存的时候，启动特殊的动画
        if (!loadTask.cached()) {
            if (animationResource > 0) {
                this.setImageResource(animationResource);
                animationDrawable = (AnimationDrawable) this.getDrawable();
                animationDrawable.start();
            }

            loading.setVisibility(View.VISIBLE);
            loading.setImageResource(R.anim.image_loading);
            animationDrawable = (AnimationDrawable) loading.getDrawable();
            animationDrawable.start();
        }

        // Runs even for cached images, and it is the only path that sets the bitmap.
        loadTask.load(new DisplayUtil.LoadCompleteListener() {
            @Override
            public void onLoadComplete(String sourceUrl, String localPath, Bitmap bitmap) {
                if (bitmap != null) {
                    if (animationDrawable != null && animationDrawable.isRunning())
                        animationDrawable.stop();
                    loading.setVisibility(View.GONE);
                    YTGestureImageView.this.setImageBitmap(bitmap);
                }
            }

        });
    }
}
