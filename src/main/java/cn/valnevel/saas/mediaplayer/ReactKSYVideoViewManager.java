/*
 * Registers a React Native view type, RCTKSYVideo, that creates ReactKSYVideoView players and
 * forwards each JavaScript prop to a setter on the view. It exports one direct event per
 * ReactKSYVideoView.Events value. It also exports four scale-mode constants that are ordinals of
 * com.h.a.c_2, which setResizeMode turns back into enum values. Source props pick a versioned or a
 * plain setSrc overload, seek converts seconds to milliseconds, and dropping a view releases it.
 */
package cn.valnevel.saas.mediaplayer;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ReactKSYVideoViewManager extends SimpleViewManager<ReactKSYVideoView> {

    public static final String REACT_CLASS = "RCTKSYVideo";
    public static final String PROP_CONTROLS = "controls";
    public static final String PROP_PAUSED = "paused";
    public static final String PROP_MUTED = "muted";
    public static final String PROP_VOLUME = "volume";
    public static final String PROP_SEEK = "seek";
    public static final String PROP_RATE = "rate";
    public static final String PROP_PLAY_IN_BACKGROUND = "playInBackground";
    public static final String PROP_REPEAT = "repeat";
    public static final String PROP_PROGRESS_UPDATE_INTERVAL = "progressUpdateInterval";
    public static final String PROP_RESIZE_MODE = "resizeMode";

    public static final String PROP_SRC = "src";
    public static final String PROP_SRC_URI = "uri";
    public static final String PROP_SRC_TYPE = "type";
    public static final String PROP_SRC_IS_NETWORK = "isNetwork";
    public static final String PROP_SRC_IS_ASSET = "isAsset";

    public static final String PROP_SRC_MAINVER = "mainVer";
    public static final String PROP_SRC_PATCHVER = "patchVer";

    @Override
    protected ReactKSYVideoView createViewInstance(ThemedReactContext themedContext) {
        return new ReactKSYVideoView(themedContext);
    }

    /**
     * Releases the player when React removes the view, after the base class has done its own
     * cleanup.
     */
    @Override
    public void onDropViewInstance(ReactKSYVideoView view) {
        super.onDropViewInstance(view);
        view.release();
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder builder = MapBuilder.builder();
        // Registers each event under its own name, so JavaScript receives it through the prop of
        // that same name.
        for (ReactKSYVideoView.Events event : ReactKSYVideoView.Events.values()) {
            builder.put(event.toString(), MapBuilder.of("registrationName", event.toString()));
        }
        return builder.build();
    }

    @Override
    public Map getExportedViewConstants() {
        // Sends the values as ordinals in string form; setResizeMode parses them back, so they
        // stay valid only while the enum keeps this order.
        return MapBuilder.of(
                "ScaleNone", Integer.toString(com.h.a.c_2.LEFT_TOP.ordinal()),
                "ScaleToFill", Integer.toString(com.h.a.c_2.FIT_XY.ordinal()),
                "ScaleAspectFit", Integer.toString(com.h.a.c_2.FIT_CENTER.ordinal()),
                "ScaleAspectFill", Integer.toString(com.h.a.c_2.CENTER_CROP.ordinal())
        );
    }

    /**
     * Reads all six keys of src without a hasKey check, so each one must be present in the map
     * sent from JavaScript.
     */
    @ReactProp( name = PROP_SRC )
    public void setSrc(final ReactKSYVideoView videoView, ReadableMap src) {
        boolean isNetwork = src.getBoolean(PROP_SRC_IS_NETWORK);
        boolean isAsset = src.getBoolean(PROP_SRC_IS_ASSET);
        String uriString = src.getString(PROP_SRC_URI);
        String type = src.getString(PROP_SRC_TYPE);

        int mainVer = src.getInt(PROP_SRC_MAINVER);
        int patchVer = src.getInt(PROP_SRC_PATCHVER);

        // Clamps negative versions to 0; a mainVer of 0, for example from -1, selects the
        // four-argument overload, and patchVer is then ignored.
        if(mainVer < 0) mainVer = 0;
        if(patchVer < 0) patchVer = 0;

        if (mainVer > 0) {
            videoView.setSrc(uriString, type, isNetwork, isAsset, mainVer, patchVer);
        } else {
            videoView.setSrc(uriString, type, isNetwork, isAsset);
        }
    }

    @ReactProp( name = PROP_RESIZE_MODE )
    public void setResizeMode(final ReactKSYVideoView videoView, final String resizeModeOrdinalString) {
        // A non-numeric string throws NumberFormatException, and an ordinal outside the enum
        // throws ArrayIndexOutOfBoundsException.
        videoView.setResizeModeModifier(com.h.a.c_2.values()[Integer.parseInt(resizeModeOrdinalString)]);
    }

    @ReactProp( name = PROP_REPEAT, defaultBoolean = false )
    public void setRepeat(final ReactKSYVideoView videoView, final boolean repeat) {
        videoView.setRepeatModifier(repeat);
    }

    @ReactProp( name = PROP_PAUSED, defaultBoolean = false )
    public void setPaused(final ReactKSYVideoView videoView, final boolean paused) {
        videoView.setPausedModifier(paused);
    }

    @ReactProp( name = PROP_MUTED, defaultBoolean = false)
    public void setMuted(final ReactKSYVideoView videoView, final boolean muted) {
        videoView.setMutedModifier(muted);
    }

    @ReactProp( name = PROP_VOLUME, defaultFloat = 1.0f)
    public void setVolume(final ReactKSYVideoView videoView, final float volume) {
        videoView.setVolumeModifier(volume);
    }

    /**
     * The default of 250 applies when the prop is absent or reset.
     */
    @ReactProp( name = PROP_PROGRESS_UPDATE_INTERVAL, defaultFloat = 250.0f)
    public void setProgressUpdateInterval(final ReactKSYVideoView videoView, final float progressUpdateInterval) {
        videoView.setProgressUpdateInterval(progressUpdateInterval);
    }

    @ReactProp( name = PROP_SEEK )
    public void setSeek(final ReactKSYVideoView videoView, final float seek) {
        // seek arrives in seconds and is rounded to milliseconds, so 1.25 becomes 1250.
        videoView.seekTo(Math.round(seek * 1000.0f));
    }

    @ReactProp( name = PROP_RATE )
    public void setRate(final ReactKSYVideoView videoView, final float rate) {
        videoView.setRateModifier(rate);
    }

    @ReactProp( name = PROP_PLAY_IN_BACKGROUND, defaultBoolean = false)
    public void setPlayInBackground(final ReactKSYVideoView videoView, final boolean playInBackground) {
        videoView.setPlayInBackground(playInBackground);
    }

    @ReactProp( name = PROP_CONTROLS, defaultBoolean = false)
    public void setControls(final ReactKSYVideoView videoView, final boolean controls) {
        videoView.setControls(controls);
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
