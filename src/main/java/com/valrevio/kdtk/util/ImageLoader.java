package com.valrevio.kdtk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads network images through Glide, into views or targets.
 */
public class ImageLoader {

    protected ImageLoader() {
    }

    public static void load(Context context, String url, ImageView view) {
        loadImage(context, url, view);
    }

    public static void loadImage(Context context, String url, ImageView view) {
        Glide.with(context).load(url).into(view);
    }

    /**
     * Shows placeholderRes while loading and errorRes when loading fails.
     */
    public static void loadImage(Context context, String url, int placeholderRes, int errorRes, ImageView view) {
        Glide.with(context).load(url).placeholder(placeholderRes).error(errorRes).into(view);
    }

    /**
     * Shows placeholderRes while loading and when loading fails.
     */
    public static void display(Context context, String url, int placeholderRes, ImageView view) {
        loadImage(context, url, placeholderRes, placeholderRes, view);
    }

    /**
     * The image with the transformation applied (for example a blur).
     */
    public static void loadImage(Context context, String url, ImageView view, Transformation<Bitmap> transformation) {
        Glide.with(context).load(url).bitmapTransform(transformation).into(view);
    }

    /**
     * The image as a bitmap to the target, loaded at the priority.
     */
    public static void loadImage(Context context, String url, SimpleTarget<Bitmap> target, Priority priority) {
        Glide.with(context).load(url).asBitmap().priority(priority).into(target);
    }

    /**
     * The image as a bitmap to the target; the target is given placeholderRes while loading and
     * when loading fails.
     */
    public static void loadImage(Context context, String url, int placeholderRes, SimpleTarget<Bitmap> target) {
        Glide.with(context).load(url).asBitmap().placeholder(placeholderRes).error(placeholderRes).into(target);
    }

    /**
     * The image as a bitmap of at most width x height to the target.
     */
    public static void loadBitmap(Context context, String url, SimpleTarget<Bitmap> target, int width, int height) {
        Glide.with(context).load(url).asBitmap().override(width, height).into(target);
    }

    public static void loadTarget(Context context, String url, SimpleTarget<Bitmap> target, int width, int height) {
        loadBitmap(context, url, target, width, height);
    }

    /**
     * The image's bytes (as Glide encodes the loaded bitmap) to the target; the listener hears of
     * failures.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void loadByte(Context context, String url, SimpleTarget<byte[]> target, RequestListener listener) {
        Glide.with(context).load(url).asBitmap().toBytes().listener(listener).into(target);
    }

    /**
     * The picture the gallery picker returned.
     */
    public static Uri getGalleryImageUri(Intent data, Context context) {
        return data == null ? null : data.getData();
    }
}
