/*
 * Fills a horizontal row with square image views, one per non-empty address in a comma-joined
 * string, each loaded through Glide.
 */
package com.valrevio.kdtk.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

/**
 * The pictures of a post or note in a row (addresses joined with ",").
 */
public class CircleWidgetPhotoView extends LinearLayout {

    public CircleWidgetPhotoView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public CircleWidgetPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void loadPhotoUrls(String urls) {
        // Old pictures are removed first, so each call replaces the row; a null string leaves it
        // empty.
        clearAllPhotos();
        if (urls == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        // The squares are 72 dp with a 6 dp gap, for example 144 px and 12 px at density 2.
        int size = Math.round(72 * density);
        int gap = Math.round(6 * density);
        for (String each : urls.split(",")) {
            String url = each.trim();
            // Empty pieces are skipped, so "a, ,b" gives two pictures.
            if (url.isEmpty()) {
                continue;
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            // The gap follows every picture, the last one included.
            params.rightMargin = gap;
            addView(image, params);
            Glide.with(getContext()).load(url).into(image);
        }
    }

    public void clearAllPhotos() {
        removeAllViews();
    }
}
