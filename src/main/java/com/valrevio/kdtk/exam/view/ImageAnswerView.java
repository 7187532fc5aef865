package com.valrevio.kdtk.exam.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrevio.kdtk.exam.operate.ExamItemZongheOperate;

/**
 * A picture of a synthesis answer. While it uploads a spinner lies over it; when the upload
 * failed an exclamation mark does, and tapping the mark uploads it again (ImageViewDelegate).
 * Each picture carries the tag getImageTag(index), by which the answer view finds it.
 */
public class ImageAnswerView extends FrameLayout {

    /**
     * Hears the exclamation mark of a picture whose upload failed.
     */
    public interface ImageViewDelegate {
        void onUploadRetry(int imageIndex, String path);
    }

    /** No upload going on: the picture is in the answer. */
    public static final int STATE_DONE = 0;

    private final ImageView imageView;
    private final ProgressBar uploading;
    private final TextView failedMark;
    private final DisplayImageOptions options;
    private final int imageIndex;
    private String path;
    private ImageViewDelegate delegate;

    public static String getImageTag(int imageIndex) {
        return "zonghe_image_" + imageIndex;
    }

    public ImageAnswerView(Context context, String path, int imageIndex, DisplayImageOptions options) {
        super(context);
        this.imageIndex = imageIndex;
        this.options = options;
        setTag(getImageTag(imageIndex));
        float density = getResources().getDisplayMetrics().density;
        int size = Math.round(96 * density);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.topMargin = Math.round(8 * density);
        params.leftMargin = Math.round(10 * density);
        setLayoutParams(params);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        uploading = new ProgressBar(context);
        addView(uploading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        failedMark = new TextView(context);
        failedMark.setText("!");
        failedMark.setTextColor(Color.WHITE);
        failedMark.setGravity(Gravity.CENTER);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#F5645A"));
        failedMark.setBackgroundDrawable(circle);
        int mark = Math.round(28 * density);
        addView(failedMark, new LayoutParams(mark, mark, Gravity.CENTER));
        failedMark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onUploadRetry(ImageAnswerView.this.imageIndex, ImageAnswerView.this.path);
                }
            }
        });
        setPath(path);
        setState(STATE_DONE);
    }

    public int getImageIndex() {
        return imageIndex;
    }

    public String getPath() {
        return path;
    }

    /**
     * Shows the picture at path: a local file or an address.
     */
    public void setPath(String path) {
        this.path = path;
        if (path == null) {
            imageView.setImageDrawable(null);
            return;
        }
        String uri = path.startsWith("/") ? "file://" + path : path;
        ImageLoader loader = ImageLoader.getInstance();
        if (loader.isInited()) {
            loader.displayImage(uri, imageView, options);
        } else {
            Glide.with(getContext()).load(uri).into(imageView);
        }
    }

    public void setDelegate(ImageViewDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The upload state: ExamItemZongheOperate.UPLOAD_STATE_UPLOADING, _FAILED, or STATE_DONE.
     */
    public void setState(int state) {
        uploading.setVisibility(state == ExamItemZongheOperate.UPLOAD_STATE_UPLOADING ? VISIBLE : GONE);
        failedMark.setVisibility(state == ExamItemZongheOperate.UPLOAD_STATE_FAILED ? VISIBLE : GONE);
    }

    /** A picture of the answer being made, in the given upload state. */
    public void imageUploadState(int state) {
        setState(state);
    }

    /** A picture of the answer being made, uploaded. */
    public void display() {
        setState(STATE_DONE);
    }

    /** A picture of an answer looked at afterwards: nothing to do with it. */
    public void analysis() {
        setState(STATE_DONE);
        failedMark.setOnClickListener(null);
    }
}
