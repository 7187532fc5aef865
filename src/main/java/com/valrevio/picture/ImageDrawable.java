package com.valrevio.picture;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * An image decoded from a file for a YTImageView, kept in the DrawableCache; it knows whether a view
 * shows it, so the cache lets go of the images no view shows first.
 */
public class ImageDrawable extends BitmapDrawable {

    private boolean displayed;

    public ImageDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public void setDisplayMark(boolean displayed) {
        this.displayed = displayed;
    }

    public boolean isDisplayed() {
        return displayed;
    }
}
