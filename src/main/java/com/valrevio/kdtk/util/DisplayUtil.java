package com.valrevio.kdtk.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.support.v4.util.Pair;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Screen sizes, resources of the application, and pictures: scaling down, turning upright,
 * compressing, and loading network images through a file cache.
 */
public class DisplayUtil extends DensityUtil {

    private static final String TAG = "DisplayUtil";

    /**
     * Largest side of a picture read by getSmallBitmap.
     */
    private static final int SMALL_BITMAP_WIDTH = 480;
    private static final int SMALL_BITMAP_HEIGHT = 800;

    private static final int JPEG_QUALITY = 90;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected DisplayUtil() {
    }

    private static Context appContext() {
        return AndroidBase.getBaseContext();
    }

    private static DisplayMetrics metrics() {
        return appContext().getResources().getDisplayMetrics();
    }

    // ---- sizes ----

    public static int d2p(float dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * A size given for a 720-pixel-wide screen, scaled to this screen's width.
     */
    public static int scaleSize(int size) {
        return Math.round(size * getScreenWidth() / 720f);
    }

    // ---- resources and text ----

    public static String getString(int resId) {
        return appContext().getString(resId);
    }

    public static String formatString(int resId, Object[] args) {
        return appContext().getString(resId, args);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int colorRes) {
        return appContext().getResources().getColor(colorRes);
    }

    /**
     * Sets the text, or "" for null.
     */
    public static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    /**
     * Seconds as "mm:ss" ("h:mm:ss" from an hour on).
     */
    public static String formatDuration(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    // ---- pictures ----

    /**
     * Width and height of the picture in the file, without decoding it.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new Pair<Integer, Integer>(options.outWidth, options.outHeight);
    }

    /**
     * The picture in the file scaled down (by a power of two) to about 480 x 800 pixels.
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, SMALL_BITMAP_WIDTH, SMALL_BITMAP_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The power of two a width x height picture is scaled down by so that it stays at least
     * maxWidth x maxHeight (both above 0); 1 for a picture of no size.
     */
    public static int sampleSize(int width, int height, int maxWidth, int maxHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while (width / (sample * 2) >= maxWidth && height / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        return sample;
    }

    /**
     * How far the camera turned the picture in the file (0, 90, 180 or 270 degrees), from its EXIF
     * data.
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * The bitmap turned by the degrees (clockwise); the bitmap itself when that fails.
     */
    public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * Told when a picture starts being compressed and when it is done (on the main thread).
     */
    public interface CompressCallback {

        void onStartCompress();

        /**
         * The compressed JPEG's file uri; null when the picture could not be read.
         */
        void onCompressed(Uri resultUri);
    }

    /**
     * Reads the picture at uri (a file or content uri), scales it to fit maxWidth x maxHeight,
     * turns it upright and writes it as a JPEG named after name in the app's cache folder. The
     * work runs off the main thread; the callback is told on the main thread.
     */
    public static void getBitmapCompressUri(final String name, final Context context, final Uri uri, final int maxWidth,
                                            final int maxHeight, final CompressCallback callback) {
        if (callback != null) {
            callback.onStartCompress();
        }
        final Context appContext = context.getApplicationContext();
        ThreadPoolManager.getInstance().getSharedCachedThreadExecutorService().submit(new Runnable() {
            @Override
            public void run() {
                final Uri result = compress(appContext, name, uri, maxWidth, maxHeight);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompressed(result);
                        }
                    }
                });
            }
        });
    }

    private static Uri compress(Context context, String name, Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(context, uri, options);
            if (bitmap == null) {
                return null;
            }
            if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
                bitmap = rotaingImageView(readPictureDegree(uri.getPath()), bitmap);
            }
            File dir = new File(AppPaths.CACHE_DIR);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File out = new File(dir, name + "_" + System.currentTimeMillis() + ".jpg");
            OutputStream os = new FileOutputStream(out);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, os);
            } finally {
                os.close();
            }
            return Uri.fromFile(out);
        } catch (IOException e) {
            Logger.e(TAG, "compress " + uri, e);
            return null;
        } catch (RuntimeException e) {
            Logger.e(TAG, "compress " + uri, e);
            return null;
        } catch (OutOfMemoryError e) {
            Logger.e(TAG, "compress " + uri, e);
            return null;
        }
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /**
     * Told when a network image has been loaded (on the main thread); bitmap is null when it could
     * not be loaded.
     */
    public interface LoadCompleteListener {

        void onLoadComplete(String sourceUrl, String localPath, Bitmap bitmap);
    }

    /**
     * Loads one network image through a file cache in the app's cache folder: the file is named
     * after the MD5 of the url, so a second load of the url reads the file.
     */
    public static class ImageLoadTask {

        private final String url;
        private final File file;

        public ImageLoadTask(String url) {
            this.url = url;
            this.file = new File(AppPaths.CACHE_DIR + File.separator + "images", Md5Util.getMD5(url));
        }

        /**
         * Whether the image is already in the file cache.
         */
        public boolean cached() {
            return file.exists() && file.length() > 0;
        }

        /**
         * Downloads the image when it is not cached, then decodes it, off the main thread.
         */
        public void load(final LoadCompleteListener listener) {
            ThreadPoolManager.getInstance().getSharedCachedThreadExecutorService().submit(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    try {
                        if (!cached()) {
                            download();
                        }
                        if (cached()) {
                            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        }
                    } catch (IOException e) {
                        Logger.e(TAG, "load " + url, e);
                    }
                    final Bitmap loaded = bitmap;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onLoadComplete(url, file.getAbsolutePath(), loaded);
                            }
                        }
                    });
                }
            });
        }

        private void download() throws IOException {
            File dir = file.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            File part = File.createTempFile(file.getName(), ".tmp", dir);
            try {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                part.delete();
                throw e;
            } finally {
                connection.disconnect();
            }
            if (!part.renameTo(file)) {
                part.delete();
                throw new IOException("cannot keep " + file);
            }
        }
    }
}
