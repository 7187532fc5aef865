package com.valrevio.kdtk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.util.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the QR code (or bar code) in a picture, and saves a picture of the web to the gallery.
 * The camera scanner and the image viewers decode with it.
 */
public class QrDecoder {

    private static final String TAG = "QrDecoder";

    /**
     * The folder of the gallery (DCIM) the app saves pictures into.
     */
    public static final String GALLERY_FOLDER = "valnevel";

    /**
     * Told when a picture given to saveGallery has been saved (the file) or could not be (null).
     */
    public interface SaveCallback {
        void saveImage(File file);
    }

    private final MultiFormatReader reader = new MultiFormatReader();
    private SaveCallback callback;

    public QrDecoder() {
        reader.setHints(hints(false));
    }

    /**
     * The formats a scan looks for: QR codes, and the bar codes printed on books (ISBN is EAN-13).
     */
    static Map<DecodeHintType, Object> hints(boolean tryHarder) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.EAN_13);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_39);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        if (tryHarder) {
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        }
        return hints;
    }

    /**
     * The code in the picture; null when there is none (or no picture).
     */
    public Result decode(Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * The code in the luminance source (a camera frame or a picture); null when there is none.
     * A first quick look is followed by a closer one, then one on the negative image.
     */
    public synchronized Result decode(LuminanceSource source) {
        if (source == null) {
            return null;
        }
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // looked again below
        } finally {
            reader.reset();
        }
        try {
            return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints(true));
        } catch (ReaderException e) {
            // looked again below
        } finally {
            reader.reset();
            reader.setHints(hints(false));
        }
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source.invert())), hints(true));
        } catch (NotFoundException e) {
            return null;
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
            reader.setHints(hints(false));
        }
    }

    /**
     * The text of the code in the picture; null when there is none.
     */
    public String decodeText(Bitmap bitmap) {
        Result result = decode(bitmap);
        return result == null ? null : result.getText();
    }

    /**
     * Who hears of the pictures saveGallery saved.
     */
    public void setCallback(SaveCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads the picture at the url and saves it into the gallery (DCIM/valnevel); the callback
     * (setCallback, or else the context when it is one) hears of the file, or null when it could
     * not be saved.
     */
    public void saveGallery(Context context, String url) {
        final SaveCallback listener = callback != null ? callback
                : (context instanceof SaveCallback ? (SaveCallback) context : null);
        ImageLoader.loadByte(context, url, new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                File file = writeToGallery(resource);
                if (listener != null) {
                    listener.saveImage(file);
                }
            }

            @Override
            public void onLoadFailed(Exception e, android.graphics.drawable.Drawable errorDrawable) {
                if (listener != null) {
                    listener.saveImage(null);
                }
            }
        }, null);
    }

    /**
     * Writes the picture's bytes to a new file in the gallery folder; null when it can't.
     */
    static File writeToGallery(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                GALLERY_FOLDER);
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(bytes);
            return file;
        } catch (IOException e) {
            Logger.e(TAG, "saving picture failed", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing left to do
                }
            }
        }
    }
}
