/*
 * openCropper checks the options on the calling thread and passes path, size and quality to a
 * background task, which calls crop. crop gets a bitmap from decode, which reads the source twice
 * through decodeStream: first for its dimensions only, then for pixels at a power-of-two sample
 * size. crop then draws the centred region into a bitmap of the exact asked size and writes it to
 * a new cache file, recycling both bitmaps before it returns. Options that are missing or not
 * positive are rejected at once with E_INVALID_OPTIONS, and exceptions from the crop itself are
 * rejected with E_CROP_FAILED.
 */
package cn.valnevel.rn.imagecropper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.GuardedAsyncTask;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Native module "RNValrevioImageCropper": cuts an image to the size JS asks for. openCropper takes
 * the largest centred part of the image that has the asked width-to-height ratio, scales it to that
 * width and height, and writes it as a JPEG into the app's cache; the promise gets the new file.
 * The work runs off the UI thread.
 */
public class RNValrevioImageCropperModule extends ReactContextBaseJavaModule {
    /**
     * These are the codes the promise is rejected with, so JS can tell bad options apart from a
     * failure while cropping.
     */
    private static final String E_INVALID_OPTIONS = "E_INVALID_OPTIONS";
    private static final String E_CROP_FAILED = "E_CROP_FAILED";

    public RNValrevioImageCropperModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "RNValrevioImageCropper";
    }

    /**
     * options: path (a file path, file:// or content:// address), width and height of the result in
     * pixels, and optional compressImageQuality (0 to 1, default 0.9). Resolves with path, width,
     * height, mime and size of the cropped file.
     */
    @ReactMethod
    public void openCropper(final ReadableMap options, final Promise promise) {
        if (options == null || !options.hasKey("path") || !options.hasKey("width") || !options.hasKey("height")
                || options.getInt("width") <= 0 || options.getInt("height") <= 0) {
            promise.reject(E_INVALID_OPTIONS, "path, width and height are needed");
            return;
        }
        final String path = options.getString("path");
        final int width = options.getInt("width");
        final int height = options.getInt("height");
        // The 0 to 1 quality becomes the 0 to 100 scale that Bitmap.compress takes, rounded and
        // then clamped: 0.85 gives 85, 1.3 gives 100 and a negative value gives 0.
        final int quality = options.hasKey("compressImageQuality")
                ? Math.max(0, Math.min(100, (int) Math.round(options.getDouble("compressImageQuality") * 100)))
                : 90;

        new GuardedAsyncTask<Void, Void>(getReactApplicationContext()) {
            @Override
            protected void doInBackgroundGuarded(Void... params) {
                // crop throws on any failure, and the catch turns that into a rejection with
                // E_CROP_FAILED that carries the exception.
                try {
                    File output = crop(path, width, height, quality);
                    WritableMap result = Arguments.createMap();
                    result.putString("path", Uri.fromFile(output).toString());
                    result.putInt("width", width);
                    result.putInt("height", height);
                    result.putString("mime", "image/jpeg");
                    // size is the written file's length in bytes, put as a double because the map
                    // has no long type.
                    result.putDouble("size", output.length());
                    promise.resolve(result);
                } catch (Exception e) {
                    promise.reject(E_CROP_FAILED, e);
                }
            }
        }.execute();
    }

    private File crop(String path, int width, int height, int quality) throws Exception {
        Bitmap source = decode(path, width, height);
        if (source == null) {
            throw new IllegalArgumentException("Not an image: " + path);
        }
        try {
            int sourceWidth = source.getWidth();
            int sourceHeight = source.getHeight();
            // The largest centred part with the ratio width : height.
            int cropWidth = sourceWidth;
            // This starts from the full width and the height that width implies; long arithmetic
            // keeps sourceWidth * height from overflowing int. Example: a 4000x3000 source asked
            // for 1000x1000 gives cropHeight 4000, which is more than 3000, so the crop becomes
            // 3000x3000 at left 500, top 0.
            int cropHeight = (int) ((long) sourceWidth * height / width);
            if (cropHeight > sourceHeight) {
                cropHeight = sourceHeight;
                cropWidth = (int) ((long) sourceHeight * width / height);
            }
            // Halving the leftover centres the region; with an odd leftover the extra pixel ends
            // up on the right or bottom.
            int left = (sourceWidth - cropWidth) / 2;
            int top = (sourceHeight - cropHeight) / 2;

            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Scaling from the source region to the whole result happens in this one draw, and the
            // filter flag smooths it instead of picking nearest pixels.
            canvas.drawBitmap(source, new Rect(left, top, left + cropWidth, top + cropHeight),
                    new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));

            // The current time in milliseconds forms the file name, giving crop_<millis>.jpg in
            // the app's cache directory.
            File output = new File(getReactApplicationContext().getCacheDir(),
                    "crop_" + System.currentTimeMillis() + ".jpg");
            OutputStream out = new FileOutputStream(output);
            try {
                result.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                // The stream is closed and the scaled bitmap recycled even when compress throws;
                // the outer finally does the same for the source bitmap.
                out.close();
                result.recycle();
            }
            return output;
        } finally {
            source.recycle();
        }
    }

    /** Decodes the image no larger than needed for a result of that size. */
    private Bitmap decode(String path, int width, int height) throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decodeStream(path, bounds);
        // With inJustDecodeBounds only the size is read and no pixels are kept. A stream that is
        // not a readable image leaves the sizes unset, and null here makes crop fail with Not an
        // image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample size doubles while the halved image would still cover the asked size on both
        // sides, so the decoded bitmap stays at least as large as the result. Example: 4000x3000
        // for 1000x1000 gives 2000x1500 at size 2, while size 4 would give 1000x750, which is
        // under 1000 high, so the size stays 2.
        while (bounds.outWidth / (sampleSize * 2) >= width && bounds.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return decodeStream(path, options);
    }

    private Bitmap decodeStream(String path, BitmapFactory.Options options) throws Exception {
        Uri uri = Uri.parse(path);
        InputStream in = uri.getScheme() == null
                ? new java.io.FileInputStream(path)
                : getReactApplicationContext().getContentResolver().openInputStream(uri);
        if (in == null) {
            return null;
        }
        try {
            // Each call opens its own stream because the bounds pass has already consumed the
            // first one.
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
