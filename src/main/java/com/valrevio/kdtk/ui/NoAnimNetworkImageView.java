package com.valrevio.kdtk.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An ImageView that shows a picture from a URL, without the fade-in Glide adds by default. Until
 * the picture is there (or when it can't be had) the default image shows.
 */
public class NoAnimNetworkImageView extends ImageView {

    private int defaultImageResId;

    public NoAnimNetworkImageView(Context context) {
        super(context);
    }

    public NoAnimNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoAnimNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImageResId) {
        this.defaultImageResId = defaultImageResId;
    }

    /**
     * Loads the picture at url; a blank url shows the default image.
     */
    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Glide.clear(this);
            if (defaultImageResId != 0) {
                setImageResource(defaultImageResId);
            } else {
                setImageDrawable(null);
            }
            return;
        }
        if (defaultImageResId != 0) {
            Glide.with(getContext()).load(url).dontAnimate()
                    .placeholder(defaultImageResId).error(defaultImageResId).into(this);
        } else {
            Glide.with(getContext()).load(url).dontAnimate().into(this);
        }
    }
}
