package com.valrevio.picture;

import android.graphics.Bitmap;

/**
 * How an image is shown: the size it is decoded for, its pixel format, drawn whole or as a circle or
 * with round corners (radius, px), and its alpha.
 */
public class ImageConfig {

    private int width;
    private int height;
    private Bitmap.Config format = Bitmap.Config.ARGB_8888;
    private boolean circle;
    private boolean round;
    private float radius;
    private float alpha = 1f;

    public static void copyValue(ImageConfig from, ImageConfig to) {
        to.width = from.width;
        to.height = from.height;
        to.format = from.format;
        to.circle = from.circle;
        to.round = from.round;
        to.radius = from.radius;
        to.alpha = from.alpha;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Bitmap.Config getFormat() {
        return format;
    }

    public boolean getCircle() {
        return circle;
    }

    public boolean getRound() {
        return round;
    }

    public float getRadius() {
        return radius;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
}
