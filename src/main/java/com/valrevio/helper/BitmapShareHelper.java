package com.valrevio.helper;

import android.graphics.Bitmap;

import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.util.AudioPathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Keeps pictures the user takes from a screen (a video frame for a note) as files in the notes
 * folder, so notes and shares can point at them.
 */
public final class BitmapShareHelper {

    private static final String TAG = "BitmapShareHelper";
    private static final int JPEG_QUALITY = 85;

    private BitmapShareHelper() {
    }

    /**
     * Writes the picture as a JPEG file named after the user and the time, e.g.
     * ".../note/frame_12_1500000000000.jpg", and returns its path; null when it cannot be written.
     */
    public static String makeBitmapUri(Bitmap bitmap, Long userId) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(AudioPathUtil.getNotePath(), "frame_" + (userId == null ? 0 : userId) + "_"
                + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.w(TAG, "frame not written: " + e.getMessage());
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
