/*
 * Pinch-to-zoom and pan for a React container, done on the native side. onInterceptTouchEvent
 * watches each touch and calls takeGesture on a second finger, or on a drag past the touch slop
 * once zoomed in; after that, onTouchEvent feeds the scale detector and pans. Every change, from a
 * gesture or a prop, goes through applyTransform, which clamps scale and offset, copies them onto
 * each child through transformChild and sends the event. The scale and translate fields are shared
 * between the props, the gesture callbacks and the children's layout listener.
 */
package cn.valnevel.saas.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.facebook.react.views.view.ReactViewGroup;

import java.util.Map;

/**
 * View manager for the native "TransformView" component: a container whose content the user
 * zooms with two fingers and, once zoomed in, moves with one. The content never leaves a gap at the
 * container's edges. Each change is reported as "onTransformChange" (scale, and translateX/Y in
 * layout points).
 */
public class TransformViewManager extends ViewGroupManager<TransformViewManager.TransformView> {

    public static final String REACT_CLASS = "TransformView";
    public static final String EVENT_TRANSFORM_CHANGE = "onTransformChange";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TransformView createViewInstance(ThemedReactContext reactContext) {
        return new TransformView(reactContext);
    }

    @ReactProp(name = "minScale", defaultFloat = 1f)
    public void setMinScale(TransformView view, float minScale) {
        view.minScale = minScale;
        // Re-clamps the current state against the new bound; if nothing moves, applyTransform
        // returns early and sends no event.
        view.applyTransform(view.scale, view.translateX, view.translateY);
    }

    @ReactProp(name = "maxScale", defaultFloat = 3f)
    public void setMaxScale(TransformView view, float maxScale) {
        view.maxScale = maxScale;
        view.applyTransform(view.scale, view.translateX, view.translateY);
    }

    @ReactProp(name = "zoomEnabled", defaultBoolean = true)
    public void setZoomEnabled(TransformView view, boolean zoomEnabled) {
        view.zoomEnabled = zoomEnabled;
        // Disabling resets to scale 1 with no offset, or to minScale if that is above 1.
        if (!zoomEnabled) {
            view.applyTransform(1f, 0f, 0f);
        }
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(EVENT_TRANSFORM_CHANGE, MapBuilder.of("registrationName", EVENT_TRANSFORM_CHANGE));
    }

    /** The zoomable container; the transform is applied to each child, pivoting at its top left. */
    public static class TransformView extends ReactViewGroup {
        float minScale = 1f;
        float maxScale = 3f;
        boolean zoomEnabled = true;

        float scale = 1f;
        float translateX = 0f;
        float translateY = 0f;

        private final ScaleGestureDetector scaleDetector;
        private final int touchSlop;
        private boolean dragging;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;

        public TransformView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Worked example: scale 2 and a factor of 1.5 give 3, which maxScale 3 allows,
                    // so factor is 1.5. With focus 100 and translateX -50, the new translateX is
                    // 100 - 150 * 1.5 = -125, and the content point under the finger (75) stays at
                    // 100.
                    float newScale = clamp(scale * detector.getScaleFactor(), minScale, maxScale);
                    float factor = newScale / scale;
                    // Keeps the point between the fingers where it is.
                    float focusX = detector.getFocusX();
                    float focusY = detector.getFocusY();
                    applyTransform(newScale, focusX - (focusX - translateX) * factor,
                            focusY - (focusY - translateY) * factor);
                    return true;
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With zoom off, the default path runs and the children get every touch.
            if (!zoomEnabled) {
                return super.onInterceptTouchEvent(ev);
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Records the start for the slop test; the detector is also given the DOWN so
                    // it can follow a pinch that begins later.
                    downX = lastX = ev.getX();
                    downY = lastY = ev.getY();
                    dragging = false;
                    scaleDetector.onTouchEvent(ev);
                    break;
                // A second finger means a pinch, so the container takes the gesture at once.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scaleDetector.onTouchEvent(ev);
                    return takeGesture(ev);
                case MotionEvent.ACTION_MOVE:
                    // A one-finger drag is taken only when zoomed in past minScale and moved
                    // beyond the slop; otherwise taps and drags stay with the children.
                    if (scale > minScale && (Math.abs(ev.getX() - downX) > touchSlop
                            || Math.abs(ev.getY() - downY) > touchSlop)) {
                        return takeGesture(ev);
                    }
                    break;
                default:
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }

        private boolean takeGesture(MotionEvent ev) {
            dragging = true;
            lastX = ev.getX();
            lastY = ev.getY();
            // JS stops handling this touch: the container has it now.
            NativeGestureUtil.notifyNativeGestureStarted(this, ev);
            // Returning true from the intercept sends the children a cancel and routes the rest of
            // the gesture to onTouchEvent.
            return true;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            // Only touches taken by takeGesture are handled here; any other touch gets the default
            // handling.
            if (!zoomEnabled || !dragging) {
                return super.onTouchEvent(ev);
            }
            // Every event reaches the detector first, so isInProgress below reflects this event.
            scaleDetector.onTouchEvent(ev);
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Pans only with one finger and no pinch running, so a pinch does not also
                    // drag the content.
                    if (!scaleDetector.isInProgress() && ev.getPointerCount() == 1) {
                        applyTransform(scale, translateX + ev.getX() - lastX, translateY + ev.getY() - lastY);
                    }
                    // The last point is updated during a pinch too, so a pan that follows does not
                    // jump.
                    lastX = ev.getX();
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_POINTER_UP: {
                    // Follows the finger that stays down.
                    int remaining = ev.getActionIndex() == 0 ? 1 : 0;
                    lastX = ev.getX(remaining);
                    lastY = ev.getY(remaining);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Ends ownership; the next gesture has to be taken again through the
                    // intercept.
                    dragging = false;
                    break;
                default:
                    break;
            }
            return true;
        }

        void applyTransform(float newScale, float newTranslateX, float newTranslateY) {
            // Taking max(minScale, maxScale) keeps the range valid if maxScale is set below
            // minScale, in which case scale becomes minScale.
            newScale = clamp(newScale, minScale, Math.max(minScale, maxScale));
            int width = getWidth();
            int height = getHeight();
            // Zoomed in, the content covers the container; zoomed out, it stays inside it.
            float minX = Math.min(0f, width - width * newScale);
            float minY = Math.min(0f, height - height * newScale);
            float maxX = Math.max(0f, width - width * newScale);
            float maxY = Math.max(0f, height - height * newScale);
            // Worked example: width 400 at scale 2 gives -400, so translateX stays in [-400, 0];
            // at scale 0.5 it gives 200, so translateX stays in [0, 200].
            newTranslateX = clamp(newTranslateX, minX, maxX);
            newTranslateY = clamp(newTranslateY, minY, maxY);
            // Skips the child updates and the event when clamping left everything as it was, as
            // when pinching further at maxScale.
            if (newScale == scale && newTranslateX == translateX && newTranslateY == translateY) {
                return;
            }
            scale = newScale;
            translateX = newTranslateX;
            translateY = newTranslateY;
            for (int i = 0; i < getChildCount(); i++) {
                transformChild(getChildAt(i));
            }
            WritableMap event = Arguments.createMap();
            event.putDouble("scale", scale);
            // Offsets are kept in pixels for the views and converted to DIP for JS; scale has no
            // unit.
            event.putDouble("translateX", PixelUtil.toDIPFromPixel(translateX));
            event.putDouble("translateY", PixelUtil.toDIPFromPixel(translateY));
            ((ReactContext) getContext()).getJSModule(RCTEventEmitter.class)
                    .receiveEvent(getId(), EVENT_TRANSFORM_CHANGE, event);
        }

        /** The child's own position (from the layout) stays; the transform goes on top of it. */
        private void transformChild(View child) {
            // A pivot of minus the child's left and top is the container's origin, so every child
            // scales about the same point and translateX/Y mean the same for all of them.
            child.setPivotX(-child.getLeft());
            child.setPivotY(-child.getTop());
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(translateX);
            child.setTranslationY(translateY);
        }

        /** React lays the children out after adding them, so the pivot follows each new layout. */
        private final View.OnLayoutChangeListener childLayoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A new layout changes left and top, so the pivot is recomputed from them.
                transformChild(v);
            }
        };

        @Override
        public void onViewAdded(View child) {
            super.onViewAdded(child);
            // Applies the current zoom right away, so a child added while zoomed matches the
            // others.
            child.addOnLayoutChangeListener(childLayoutListener);
            transformChild(child);
        }

        @Override
        public void onViewRemoved(View child) {
            super.onViewRemoved(child);
            // Removing the listener stops a detached child from being transformed on later
            // layouts.
            child.removeOnLayoutChangeListener(childLayoutListener);
        }

        private static float clamp(float value, float min, float max) {
            // If min is above max, min wins.
            return Math.max(min, Math.min(max, value));
        }
    }
}
