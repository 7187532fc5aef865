/*
 * Bridges a tiled, zoomable image view to React Native. createViewInstance attaches one listener
 * per view that turns the library's ready and error callbacks into direct events; sendEvent routes
 * them by the view's React tag. The "src", "maxScale" and "zoomEnabled" props pass straight to the
 * view. Clearing the source or dropping the view calls recycle, which releases the decoded tiles.
 */
package cn.valnevel.saas.view;

import android.text.TextUtils;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * View manager for the native "ScaleImageView" component: a local image (a file path, a file://,
 * content:// or file:///android_asset/ address) that the user can zoom and pan, decoded in tiles so
 * large pages stay sharp. It tells JS when the image is ready ("onImageLoad", its size in pixels) or
 * can't be shown ("onImageError").
 */
public class ScaleImageViewManager extends SimpleViewManager<SubsamplingScaleImageView> {

    public static final String REACT_CLASS = "ScaleImageView";

    public static final String EVENT_IMAGE_LOAD = "onImageLoad";
    public static final String EVENT_IMAGE_ERROR = "onImageError";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected SubsamplingScaleImageView createViewInstance(ThemedReactContext reactContext) {
        final SubsamplingScaleImageView imageView = new SubsamplingScaleImageView(reactContext);
        imageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
            @Override
            public void onReady() {
                WritableMap event = Arguments.createMap();
                // getSWidth and getSHeight give the source image's size in pixels, not the view's
                // on-screen size.
                event.putInt("width", imageView.getSWidth());
                event.putInt("height", imageView.getSHeight());
                sendEvent(imageView, EVENT_IMAGE_LOAD, event);
            }

            @Override
            public void onImageLoadError(Exception e) {
                WritableMap event = Arguments.createMap();
                // The exception message can be null; String.valueOf turns that into the text
                // "null", so JS always gets a string.
                event.putString("message", String.valueOf(e.getMessage()));
                sendEvent(imageView, EVENT_IMAGE_ERROR, event);
            }
        });
        return imageView;
    }

    /**
     * The cast holds because each view is built with the ThemedReactContext from
     * createViewInstance; the event goes to the React tag stored as the view's id.
     */
    private static void sendEvent(SubsamplingScaleImageView view, String eventName, WritableMap event) {
        ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(view.getId(), eventName, event);
    }

    @ReactProp(name = "src")
    public void setSrc(SubsamplingScaleImageView view, String src) {
        // A null or empty src clears the view and frees its tiles instead of loading anything.
        if (TextUtils.isEmpty(src)) {
            view.recycle();
        } else {
            view.setImage(ImageSource.uri(src));
        }
    }

    @ReactProp(name = "maxScale", defaultFloat = 2f)
    public void setMaxScale(SubsamplingScaleImageView view, float maxScale) {
        view.setMaxScale(maxScale);
    }

    @ReactProp(name = "zoomEnabled", defaultBoolean = true)
    public void setZoomEnabled(SubsamplingScaleImageView view, boolean zoomEnabled) {
        view.setZoomEnabled(zoomEnabled);
    }

    @Override
    public void onDropViewInstance(SubsamplingScaleImageView view) {
        super.onDropViewInstance(view);
        // Frees the decoded bitmaps as soon as React drops the view.
        view.recycle();
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // Each event name is also its JS prop name, so JS handlers are set as onImageLoad and
        // onImageError.
        return MapBuilder.of(
                EVENT_IMAGE_LOAD, MapBuilder.of("registrationName", EVENT_IMAGE_LOAD),
                EVENT_IMAGE_ERROR, MapBuilder.of("registrationName", EVENT_IMAGE_ERROR));
    }
}
