package com.valrevio.learning.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.valrevio.mediator.FragmentTags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A study plan's description as a column of images, each as wide as the screen and as tall as its
 * aspect asks. The images are loaded when set; the listener hears when loading starts and when
 * every image has arrived (or failed), and getContentHeight() is then the column's height.
 */
public class LearningImageAdapter extends BaseAdapter {

    public interface ImageLoadListener {
        void onLoadStart();

        void onLoadFinished();
    }

    private final Context context;
    private final List<String> images = new ArrayList<String>();
    /**
     * The loaded images by position; a failed one has none and takes no height.
     */
    private final Map<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
    private int pending;
    private int generation;
    private ImageLoadListener loadListener;

    public LearningImageAdapter(Context context) {
        this.context = context;
    }

    public void setLoadListener(ImageLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * Shows these images (blank addresses are left out) and loads them.
     */
    public void setImages(List<String> urls) {
        images.clear();
        bitmaps.clear();
        if (urls != null) {
            for (String url : urls) {
                if (url != null && url.trim().length() > 0) {
                    images.add(url.trim());
                }
            }
        }
        notifyDataSetChanged();
        generation++;
        pending = images.size();
        if (loadListener != null) {
            loadListener.onLoadStart();
        }
        if (pending == 0) {
            finishOne();
            return;
        }
        for (int i = 0; i < images.size(); i++) {
            load(i);
        }
    }

    private void load(final int position) {
        final String url = images.get(position);
        final int loadGeneration = generation;
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                // An answer for images replaced in the meantime is dropped.
                if (loadGeneration == generation && position < images.size() && url.equals(images.get(position))) {
                    bitmaps.put(position, bitmap);
                    notifyDataSetChanged();
                    finishOne();
                }
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                if (loadGeneration == generation && position < images.size() && url.equals(images.get(position))) {
                    finishOne();
                }
            }
        });
    }

    private void finishOne() {
        if (pending > 0) {
            pending--;
        }
        if (pending == 0 && loadListener != null) {
            loadListener.onLoadFinished();
        }
    }

    /**
     * The height of the loaded images at the screen's width, in pixels.
     */
    public int getContentHeight() {
        int height = 0;
        for (int i = 0; i < images.size(); i++) {
            height += heightOf(i);
        }
        return height;
    }

    private int heightOf(int position) {
        Bitmap bitmap = bitmaps.get(position);
        if (bitmap == null || bitmap.getWidth() == 0) {
            return 0;
        }
        return (int) ((long) bitmap.getHeight() * FragmentTags.getScreenWidth() / bitmap.getWidth());
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public String getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
        }
        Bitmap bitmap = bitmaps.get(position);
        imageView.setImageBitmap(bitmap);
        imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                bitmap == null ? ViewGroup.LayoutParams.WRAP_CONTENT : heightOf(position)));
        return imageView;
    }
}
