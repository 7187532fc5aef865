package com.valrevio.kdtk.video;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

/**
 * Reads the gestures on a player's picture: a tap, a double tap, a long press, a pinch, and a
 * slide, which is told by its first clear direction: sideways seeks (onVideoSpeed), up and down
 * on the left half sets the brightness (onLeftSlide), on the right half the volume (onRightSlide).
 * A slide reports how far it went since the gesture began, as a share of the picture's width or
 * height (up is positive) and in pixels. Feed it the picture's touch events (onTouchEvent).
 */
public class TouchHelper {

    /**
     * What the gestures mean to the player.
     */
    public interface GestureListener {
        /** A finger went down at x, y (pixels in the picture). */
        void onGestureBegin(float x, float y);

        /** Up (positive) or down on the left half, as a share of the height. */
        void onLeftSlide(float percent);

        /** The finger went up. */
        void onGestureEnd();

        /** Up (positive) or down on the right half: share of the height and pixels. */
        void onRightSlide(float percent, float pixel);

        /** Right (positive) or left: share of the width and pixels. */
        void onVideoSpeed(float speedPercent, float pixel);

        void onDoubleTap();

        void onSingleTap();

        void onLongPress();

        /**
         * A pinch: the scale since it began; state is SCALE_BEGIN, SCALE_CHANGE or SCALE_END.
         */
        void onScale(float scale, int state);
    }

    public static final int SCALE_BEGIN = 0;
    public static final int SCALE_CHANGE = 1;
    public static final int SCALE_END = 2;

    private static final int SLIDE_NONE = 0;
    private static final int SLIDE_HORIZONTAL = 1;
    private static final int SLIDE_LEFT = 2;
    private static final int SLIDE_RIGHT = 3;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private final android.content.res.Resources resources;
    private GestureListener listener;
    private boolean slideEnabled;
    private int slide = SLIDE_NONE;
    private float downX;
    private float downY;
    private float scale = 1f;
    private boolean scaling;

    public TouchHelper(Context context) {
        resources = context.getResources();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && slide == SLIDE_NONE) {
                    listener.onLongPress();
                }
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                scaling = true;
                scale = 1f;
                if (listener != null) {
                    listener.onScale(scale, SCALE_BEGIN);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                if (listener != null) {
                    listener.onScale(scale, SCALE_CHANGE);
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    listener.onScale(scale, SCALE_END);
                }
            }
        });
    }

    /**
     * listener hears the gestures; slides are read only with slideEnabled.
     */
    public void setTouchListener(GestureListener listener, boolean slideEnabled) {
        this.listener = listener;
        this.slideEnabled = slideEnabled;
    }

    /**
     * Reads one touch event of the picture. Returns false when the helper took the event, true
     * when it left it to the view (there is no listener).
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return true;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                slide = SLIDE_NONE;
                scaling = false;
                listener.onGestureBegin(downX, downY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (slideEnabled && !scaling && event.getPointerCount() == 1) {
                    onMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onGestureEnd();
                slide = SLIDE_NONE;
                break;
            default:
                break;
        }
        return false;
    }

    private void onMove(MotionEvent event) {
        float dx = event.getX() - downX;
        float dy = downY - event.getY();
        if (slide == SLIDE_NONE) {
            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                return;
            }
            if (Math.abs(dx) >= Math.abs(dy)) {
                slide = SLIDE_HORIZONTAL;
            } else {
                slide = downX < getWidth(event) / 2f ? SLIDE_LEFT : SLIDE_RIGHT;
            }
        }
        float width = Math.max(1f, getWidth(event));
        float height = Math.max(1f, getHeight(event));
        switch (slide) {
            case SLIDE_HORIZONTAL:
                listener.onVideoSpeed(dx / width, dx);
                break;
            case SLIDE_LEFT:
                listener.onLeftSlide(dy / height);
                break;
            case SLIDE_RIGHT:
                listener.onRightSlide(dy / height, dy);
                break;
            default:
                break;
        }
    }

    /**
     * The picture's size: the one set by setArea, else the screen's (the player's picture fills the
     * screen's width, and all of it in landscape).
     */
    private float getWidth(MotionEvent event) {
        return areaWidth > 0 ? areaWidth : resources.getDisplayMetrics().widthPixels;
    }

    private float getHeight(MotionEvent event) {
        return areaHeight > 0 ? areaHeight : resources.getDisplayMetrics().heightPixels;
    }

    private float areaWidth;
    private float areaHeight;

    /**
     * The size of the picture the events are read on, in pixels; slides are shares of it.
     */
    public void setArea(int width, int height) {
        this.areaWidth = width;
        this.areaHeight = height;
    }
}
