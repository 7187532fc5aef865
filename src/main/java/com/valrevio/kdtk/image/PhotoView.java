package com.valrevio.kdtk.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of the image viewer: the image, zoomable (PhotoView), with a spinner while it loads.
 * A tap closes the viewer when the page is "click close" (the viewer hears the tap as a
 * PhotoViewAttacher.OnPhotoTapListener); otherwise a tap hides or shows the viewer's bar (the
 * "mask" over the image), which the listener of the mask state hears.
 */
public class PhotoView extends FrameLayout {

    public interface OnMaskStateChangeListener {
        /** The bar comes back over the image. */
        void onMaskEnter();

        /** The bar goes away. */
        void onMaskExit();
    }

    private final uk.co.senab.photoview.PhotoView imageView;
    private final ProgressBar progressBar;
    private boolean clickClose;
    private boolean maskShown = true;
    private OnMaskStateChangeListener maskListener;
    private SimpleTarget<GlideDrawable> target;

    public PhotoView(Context context) {
        super(context);
        imageView = new uk.co.senab.photoview.PhotoView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (clickClose && getContext() instanceof PhotoViewAttacher.OnPhotoTapListener) {
                    ((PhotoViewAttacher.OnPhotoTapListener) getContext()).onPhotoTap(view, x, y);
                } else {
                    toggleMask();
                }
            }

            @Override
            public void onOutsidePhotoTap() {
                if (getContext() instanceof PhotoViewAttacher.OnPhotoTapListener) {
                    ((PhotoViewAttacher.OnPhotoTapListener) getContext()).onOutsidePhotoTap();
                }
            }
        });
    }

    public void setClickClose(boolean clickClose) {
        this.clickClose = clickClose;
    }

    public void setOnMaskStateChangeListener(OnMaskStateChangeListener listener) {
        this.maskListener = listener;
    }

    public void setLongClickListener(OnLongClickListener listener) {
        imageView.setOnLongClickListener(listener);
    }

    private void toggleMask() {
        maskShown = !maskShown;
        if (maskListener != null) {
            if (maskShown) {
                maskListener.onMaskEnter();
            } else {
                maskListener.onMaskExit();
            }
        }
    }

    /**
     * The bar counts as shown again (the viewer put it back when the page changed).
     */
    public void resetMaskTranslationY() {
        maskShown = true;
    }

    /**
     * Loads the image.
     */
    public void displayImage(ImageItem item) {
        if (item == null || item.getModel() == null) {
            return;
        }
        progressBar.setVisibility(VISIBLE);
        target = new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                progressBar.setVisibility(GONE);
                imageView.setImageDrawable(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                progressBar.setVisibility(GONE);
            }
        };
        Glide.with(getContext()).load(item.getModel()).into(target);
    }

    /**
     * Drops a load still going on.
     */
    public void cancel() {
        if (target != null) {
            Glide.clear(target);
            target = null;
        }
    }
}
