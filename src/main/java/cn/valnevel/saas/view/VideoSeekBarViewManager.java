/*
 * Drives a native seek bar from the video player's progress props and reports the user's drag back
 * to JS. Seconds from JS are scaled to whole milliseconds for the bar, and progress is divided
 * back to seconds in every event. The listener set in createViewInstance keeps the tracking flag
 * on the bar, and setCurrentTime checks it, so played-time updates stop moving the thumb from drag
 * start to drag end.
 */
package cn.valnevel.saas.view;

import android.content.Context;
import android.widget.SeekBar;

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
 * View manager for the native "VideoSeekBar" component: a seek bar for the video player, in seconds
 * like the player's progress events. It shows the played time and the buffered time, and while the
 * user drags it, it ignores the played time JS sends and reports the drag instead.
 */
public class VideoSeekBarViewManager extends SimpleViewManager<VideoSeekBarViewManager.VideoSeekBar> {

    public static final String REACT_CLASS = "VideoSeekBar";

    public static final String PROP_DURATION = "duration";
    public static final String PROP_CURRENT_TIME = "currentTime";
    public static final String PROP_PLAYABLE_DURATION = "playableDuration";
    public static final String PROP_DISABLED = "disabled";

    public static final String EVENT_SEEK_START = "onSeekStart";
    public static final String EVENT_SEEKING = "onSeeking";
    public static final String EVENT_SEEK_END = "onSeekEnd";

    /** The bar counts in milliseconds, so a second is this many steps. */
    private static final int STEPS_PER_SECOND = 1000;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected VideoSeekBar createViewInstance(ThemedReactContext reactContext) {
        final VideoSeekBar seekBar = new VideoSeekBar(reactContext);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user changes are reported, so a progress set from the currentTime prop does
                // not echo back to JS.
                if (fromUser) {
                    sendEvent(seekBar, EVENT_SEEKING, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // Set before the event, so any currentTime prop that arrives during the drag is
                // already ignored.
                seekBar.tracking = true;
                sendEvent(seekBar, EVENT_SEEK_START, bar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                seekBar.tracking = false;
                sendEvent(seekBar, EVENT_SEEK_END, bar.getProgress());
            }
        });
        return seekBar;
    }

    private static void sendEvent(VideoSeekBar seekBar, String eventName, int progress) {
        WritableMap event = Arguments.createMap();
        // Worked example: progress 12345 is sent as currentTime 12.345 seconds.
        event.putDouble(PROP_CURRENT_TIME, (double) progress / STEPS_PER_SECOND);
        ((ReactContext) seekBar.getContext()).getJSModule(RCTEventEmitter.class)
                .receiveEvent(seekBar.getId(), eventName, event);
    }

    @ReactProp(name = PROP_DURATION, defaultFloat = 0f)
    public void setDuration(VideoSeekBar seekBar, float duration) {
        // Worked example: a duration of 90.5 s gives max 90500; a negative duration gives 0.
        seekBar.setMax(Math.max(0, Math.round(duration * STEPS_PER_SECOND)));
    }

    @ReactProp(name = PROP_CURRENT_TIME, defaultFloat = 0f)
    public void setCurrentTime(VideoSeekBar seekBar, float currentTime) {
        // During a drag the prop is dropped rather than queued; the next update after release
        // moves the thumb.
        if (!seekBar.tracking) {
            seekBar.setProgress(Math.round(currentTime * STEPS_PER_SECOND));
        }
    }

    @ReactProp(name = PROP_PLAYABLE_DURATION, defaultFloat = 0f)
    public void setPlayableDuration(VideoSeekBar seekBar, float playableDuration) {
        // The buffered time is shown as the secondary progress, in the same millisecond steps as
        // the played time.
        seekBar.setSecondaryProgress(Math.round(playableDuration * STEPS_PER_SECOND));
    }

    @ReactProp(name = PROP_DISABLED, defaultBoolean = false)
    public void setDisabled(VideoSeekBar seekBar, boolean disabled) {
        seekBar.setEnabled(!disabled);
    }

    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                EVENT_SEEK_START, MapBuilder.of("registrationName", EVENT_SEEK_START),
                EVENT_SEEKING, MapBuilder.of("registrationName", EVENT_SEEKING),
                EVENT_SEEK_END, MapBuilder.of("registrationName", EVENT_SEEK_END));
    }

    /** A seek bar that knows whether the user is dragging it. */
    public static class VideoSeekBar extends SeekBar {
        /**
         * Set from the listener's start and stop callbacks, and read by setCurrentTime.
         */
        boolean tracking;

        public VideoSeekBar(Context context) {
            super(context);
        }
    }
}
