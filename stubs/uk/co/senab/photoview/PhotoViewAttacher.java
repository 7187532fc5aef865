/*
 * Stand-in for PhotoView's PhotoViewAttacher (not served; the served 1.2.x builds lack
 * onOutsidePhotoTap, which the app overrides). Attached to an ImageView it fits the picture in the
 * view, zooms it with a pinch or a double tap, pans it when zoomed, and reports a single tap as a tap
 * on the picture (with the tap's place as fractions of the picture's width and height) or beside it.
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Keeps a base matrix that fits the picture centred in the padded content area and a zoom matrix
 * applied after it; pinches, double taps and one-finger drags change only the zoom, and apply()
 * shows the two combined, shifted so the picture stays centred or covers the view. Single taps are
 * mapped through that combined matrix to fractions of the picture's width and height.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }

    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final ImageView view;
    private final Matrix base = new Matrix();
    private final Matrix zoom = new Matrix();
    private final Matrix shown = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaler;
    private final GestureDetector taps;
    private OnPhotoTapListener tapListener;
    private float lastX;
    private float lastY;

    public PhotoViewAttacher(ImageView imageView) {
        view = imageView;
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setOnTouchListener(this);
        view.addOnLayoutChangeListener(this);
        scaler = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX() - view.getPaddingLeft(), detector.getFocusY() - view.getPaddingTop());
                return true;
            }
        });
        taps = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapAt(e.getX() - view.getPaddingLeft(), e.getY() - view.getPaddingTop());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between 1x and 2x, unlike PhotoView's default double tap, which steps
                // through its medium (1.75x) and maximum (3x) scales before going back to 1x.
                float target = currentScale() > 1.01f ? 1f : DOUBLE_TAP_SCALE;
                scaleBy(target / currentScale(), e.getX() - view.getPaddingLeft(), e.getY() - view.getPaddingTop());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                view.performLongClick();
            }
        });
        update();
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        tapListener = listener;
    }

    /** Fits the current picture in the view again, unzoomed. */
    public void update() {
        Drawable drawable = view.getDrawable();
        int width = contentWidth();
        int height = contentHeight();
        base.reset();
        zoom.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0 && width > 0 && height > 0) {
            base.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scaler.onTouchEvent(event);
        taps.onTouchEvent(event);
        ViewParent parent = view.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                boolean zoomed = currentScale() > 1.01f;
                if (zoomed && !scaler.isInProgress() && event.getPointerCount() == 1) {
                    zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    apply();
                }
                if (parent != null) {
                    // Zoomed pictures keep the drag; unzoomed ones let a pager turn the page.
                    parent.requestDisallowInterceptTouchEvent(zoomed || event.getPointerCount() > 1);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        return true;
    }

    private void tapAt(float x, float y) {
        if (tapListener == null) {
            view.performClick();
            return;
        }
        RectF picture = pictureRect();
        if (picture != null && picture.contains(x, y)) {
            tapListener.onPhotoTap(view, (x - picture.left) / picture.width(), (y - picture.top) / picture.height());
        } else {
            tapListener.onOutsidePhotoTap();
        }
    }

    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = currentScale();
        float wanted = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoom.postScale(wanted / scale, wanted / scale, focusX, focusY);
        apply();
    }

    private float currentScale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private int contentWidth() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private int contentHeight() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }

    /** The picture's place in the view's content area, or null without a picture. */
    private RectF pictureRect() {
        Drawable drawable = view.getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        shown.mapRect(rect);
        return rect;
    }

    /** Shows base then zoom, keeping the picture centred when smaller than the view and its edges out of the view when larger. */
    private void apply() {
        shown.set(base);
        shown.postConcat(zoom);
        RectF rect = pictureRect();
        if (rect != null) {
            float dx = keepInside(rect.left, rect.right, contentWidth());
            float dy = keepInside(rect.top, rect.bottom, contentHeight());
            if (dx != 0f || dy != 0f) {
                zoom.postTranslate(dx, dy);
                shown.set(base);
                shown.postConcat(zoom);
            }
        }
        view.setImageMatrix(shown);
    }

    private static float keepInside(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0f;
    }
}
