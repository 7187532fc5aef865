package com.valrevio.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Drawing helpers of YTImageView.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * The bitmap a drawable shows, or null for one that is no bitmap.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Draws the bitmap over the config's size, cropped to fill it, as a circle or with round
     * corners, at the config's alpha.
     */
    public static void drawBitmapToCanvas(Canvas canvas, Bitmap bitmap, ImageConfig config) {
        int width = config.getWidth();
        int height = config.getHeight();
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        paint.setAlpha(Math.round(255 * config.getAlpha()));
        if (config.getCircle()) {
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        } else {
            float radius = config.getRound() ? config.getRadius() : 0;
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
        }
    }
}
