/*
 * ImageView that shows an image from a remote URL or a local path, loaded at the view's own size
 * through DrawableCache and FileDownloader. setImageURL records the URL, tries a cached drawable
 * when the view already has a size, and otherwise shows a loading image. Each onDraw asks
 * needsReload and, if needed, runs loadImage, which either reads only the cached file or requests
 * the file with downloadListener. Downloaded images fade in through showDrawable. Circle or round
 * configs are drawn by ImageUtils, and a drawable's display mark is set when it is shown and
 * cleared when it is replaced.
 */
package com.valrevio.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.valrevio.kdtk.R;

/**
 * 自定义的ImageView 图片需要自动排版和支持后台下载
 */
public class YTImageView extends ImageView {
    private static String TAG = "IMG";

    private String imageUrl;
    private String imagePath;
    /**
     * Source (URL or path) of the drawable now shown; needsReload compares it with imageUrl and
     * imagePath.
     */
    private String loadedUrl;

    private boolean autoLoad = true;
    /**
     * When true, onDraw passes false to loadImage, which then calls getFile; when false, loadImage
     * only reads the cached file.
     */
    private boolean cacheOnly = true;
    private int alphaDuration = 800;

    private ScaleType defaultScaleType = getScaleType();
    private int loadingResId = 0;
    private ImageConfig imageConfig;
    private ImageConfig lastConfig;

    public YTImageView(Context context) {
        super(context);
    }

    public YTImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YTImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        defaultScaleType = scaleType;
        super.setScaleType(scaleType);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        resetImage();
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageResource(int resId) {
        resetImage();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        resetImage();
        super.setImageURI(uri);
    }

    /**
     * 设置图片地址
     */
    public void setImageURL(String url) {
        setImageURL(url, false);
    }

    /**
     * 设置图片地址
     * @param url
     * @param loadNow
     *            是否需要马上下载
     */
    public void setImageURL(String url, boolean loadNow) {

        // An empty URL always proceeds, clearing the source and returning; a repeat of the current
        // non-empty URL does nothing.
        if (TextUtils.isEmpty(url) || !url.equals(imageUrl)) {
            imageUrl = url;
            imagePath = null;

            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }

            // Each new URL resets the load mode to the autoLoad setting, undoing an earlier
            // show().
            cacheOnly = autoLoad;

            // The cache lookup needs the view's dimensions, so before layout the view falls
            // through to the loading image.
            if ((getWidth() > 0) && (getHeight() > 0)) {

                if (imageConfig == null) {
                    imageConfig = new ImageConfig();
                }
                imageConfig.setWidth(getWidth());
                imageConfig.setHeight(getHeight());
                ImageDrawable drawable = DrawableCache.getInstance().getDrawableByURL(imageUrl, null, imageConfig);
                if (drawable != null) {
                    loadedUrl = imageUrl;
                    setImageDrawable(drawable);
                    return;
                }
            }

            if (loadNow) {
                // Starts the download with no listener; the image is picked up by a later onDraw.
                FileDownloader.getInstance().getFile(imageUrl, null);
            }
            // 显示加载中图片
            super.setScaleType(ScaleType.CENTER_INSIDE);
            if (loadingResId > 0) {
                // super.setImageResource skips resetImage, which would clear the imageUrl just
                // stored.
                super.setImageResource(loadingResId);
            } else {
                super.setImageResource(R.anim.image_loading);
            }
            Drawable cx = this.getDrawable();
            // An animated loading drawable does not run until started.
            if (cx instanceof AnimationDrawable) {
                AnimationDrawable ar = (AnimationDrawable) cx;
                ar.start();
            }
        }
    }

    /**
     * 设置本地图片地址
     */
    public void setImagePath(String path) {
        // No drawing happens here; the next onDraw sees a path that differs from loadedUrl and
        // loads it.
        imageUrl = null;
        imagePath = path;
    }

    @Override
    public void setImageDrawable(Drawable d) {
        // A drawable that is not an ImageDrawable comes from outside the loader, so the sources
        // are cleared and onDraw will not load over it. An ImageDrawable gets the default scale
        // type back after the placeholder's CENTER_INSIDE.
        if (d != null && !(d instanceof ImageDrawable)) {
            resetImage();
        } else if (d != null && defaultScaleType != null && !getScaleType().equals(defaultScaleType)) {
            super.setScaleType(defaultScaleType);
        }
        Drawable old = getDrawable();
        super.setImageDrawable(d);
        // The new drawable is marked displayed before the old one is unmarked.
        setDisplayMark(d, true);
        setDisplayMark(old, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            // Loading happens lazily at draw time, when width and height are known.
            if (needsReload()) {
                loadImage(!cacheOnly);
            }

            // 圆形或圆角图片时自行绘制图片。
            if (imageConfig != null && (imageConfig.getCircle() || imageConfig.getRound()) && !(getDrawable() instanceof AnimationDrawable)) {
                Bitmap bitmap = ImageUtils.getBitmap(getDrawable());
                if (bitmap != null) {
                    imageConfig.setWidth(getWidth());
                    imageConfig.setHeight(getHeight());
                    imageConfig.setAlpha(getAlpha());
                    ImageUtils.drawBitmapToCanvas(canvas, bitmap, imageConfig);
                    return;
                }
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            // Exceptions from loading or drawing are printed and not rethrown, so that frame is
            // simply left undrawn.
            e.printStackTrace();
        }
    }

    /**
     * 设置Drawable的显示标记
     */
    public static void setDisplayMark(Drawable d, boolean display) {
        // Recurses into every layer of a LayerDrawable; null and other drawable types are left
        // untouched.
        if (d instanceof ImageDrawable) {
            ((ImageDrawable) d).setDisplayMark(display);
        } else if (d instanceof LayerDrawable) {
            LayerDrawable ld = (LayerDrawable) d;
            int z = ld.getNumberOfLayers();
            for (int i = 0; i < z; i++) {
                setDisplayMark(ld.getDrawable(i), display);
            }
        }
    }

    /**
     * Forces loadImage to call getFile whatever autoLoad says, since the argument false is passed
     * directly.
     */
    public void show() {
        cacheOnly = true;
        loadImage(false);
    }

    /**
     * 设置加载中图片
     */
    public void setImageLoading(int resid) {
        loadingResId = resid;
    }

    /**
     * 设置是否自动加载
     */
    public void setAutoLoading(boolean autoload) {
        autoLoad = autoload;
        // cacheOnly is updated too, so the new mode applies to the current URL and not only to the
        // next one.
        cacheOnly = autoload;
    }

    /**
     * 设置图片布局参数
     */
    public void setImageConfig(ImageConfig config) {
        imageConfig = config;
    }

    /**
     * 渐变时间
     */
    public void setAlphaAnimation(int time) {
        alphaDuration = time;
    }

    /**
     * 清除图片地址并恢复缩放类型
     */
    private void resetImage() {
        loadedUrl = null;
        imagePath = null;
        imageUrl = null;
        if (defaultScaleType != null && !getScaleType().equals(defaultScaleType)) {
            super.setScaleType(defaultScaleType);
        }
    }

    /**
     * 验证是否需要重新加载
     */
    private boolean needsReload() {
        // Without any source there is nothing to load. Without either config, this is a first
        // load. When the shown source is still current, a reload is needed only if width, height
        // or format differ between imageConfig and lastConfig, e.g. a width of 200 against 100.
        // Any other source counts as new.
        if (TextUtils.isEmpty(loadedUrl) && TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(imagePath)) {
            return false;
        }

        boolean result = false;

        if (imageConfig == null || lastConfig == null) {
            result = true;
        } else if (!TextUtils.isEmpty(loadedUrl) && (loadedUrl.equals(imageUrl) || loadedUrl.equals(imagePath))) {

            if (imageConfig.getWidth() != lastConfig.getWidth()) {
                result = true;
            } else if (imageConfig.getHeight() != lastConfig.getHeight()) {
                result = true;
            } else if (imageConfig.getFormat() != lastConfig.getFormat()) {
                result = true;
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 加载视图，或者是开启后台下载
     *
     * @param cacheOnly 是否只读缓存
     */
    private void loadImage(boolean cacheOnly) {
        // An unmeasured view loads nothing; needsReload stays true, so the next draw tries again.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        if (imageConfig == null) {
            imageConfig = new ImageConfig();
        }
        if (lastConfig == null) {
            lastConfig = new ImageConfig();
        }

        imageConfig.setWidth(getWidth());
        imageConfig.setHeight(getHeight());
        ImageConfig.copyValue(imageConfig, lastConfig);

        // A local path takes precedence over a URL.
        if (!TextUtils.isEmpty(imagePath)) {
            ImageDrawable drawable = DrawableCache.getInstance().getDrawableByPath(imagePath, imageConfig);
            if (drawable != null) {
                setImageDrawable(drawable);
                // loadedUrl holds the path here, which needsReload matches against imagePath.
                loadedUrl = imagePath;
            }
        } else if (!TextUtils.isEmpty(imageUrl)) {
            String newPath;
            // Reads only an already cached file; the other branch passes downloadListener, whose
            // onComplete shows the file.
            if (cacheOnly) {
                newPath = FileDownloader.getInstance().getCachedFile(imageUrl);
            } else {
                newPath = FileDownloader.getInstance().getFile(imageUrl, this.downloadListener);
            }
            // An empty result leaves loadedUrl unchanged, so needsReload asks for a load again on
            // the next draw.
            if (!TextUtils.isEmpty(newPath)) {
                // A duration of 0 shows a file already on hand without fading.
                showDrawable(imageUrl, newPath, 0);
                loadedUrl = imageUrl;
            }
        } else {
            // With neither source set, loadedUrl is cleared so needsReload returns false.
            loadedUrl = null;
        }
    }

    private FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {

        @Override
        public void onComplete(String url, String path) {
            // Completions for a URL that is no longer current are ignored, so a late download
            // cannot replace a newer image.
            if (imageUrl != null && imageUrl.equals(url)) {
                loadedUrl = imageUrl;
                showDrawable(url, path, alphaDuration);
            }
        }
    };

    /**
     * 显示图片
     */
    private void showDrawable(String url, String path, int duration) {
        // A null drawable shows nothing. A duration of 0 or less sets the drawable at once;
        // otherwise the drawable is set when the fade from alpha 0 to 1 starts and fades in over
        // duration milliseconds.
        final ImageDrawable drawable = DrawableCache.getInstance().getDrawableByURL(url, path, imageConfig);
        if (duration <= 0 && drawable != null) {
            setImageDrawable(drawable);
        } else if (drawable != null) {
            AlphaAnimation anim = new AlphaAnimation(0, 1);
            anim.setDuration(duration);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setImageDrawable(drawable);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            startAnimation(anim);
        }
    }
}
