/*
 * Exposes one native navigation call to JavaScript, under the name returned by getName. When a
 * current activity exists, the call opens the teacher authentication screen and records a click
 * event.
 */
package com.valrevio.react.base;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.FeedbackNavigator;

/**
 * 页面跳转
 */
public class YTIntentModule extends ReactContextBaseJavaModule {
    public YTIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this exact string.
        return "YTIntentModule";
    }
    @ReactMethod
    public void toTeacherAuthActivity() {
        try {
            Activity activity = getCurrentActivity();
            // With no current activity, nothing happens and no event is recorded.
            if (activity != null) {
                FeedbackNavigator.toTeacherAuthActivity(activity);
                EventTracker.getInstance().addEventNew(EventDetailDTO.ACTION_CLICK_AUDIORESDOWN_TEACHER_AUDIT,null,null);
            }
        } catch (Exception e) {
            // Failures in navigation or tracking are only printed, so the JavaScript call never
            // sees an error.
            e.printStackTrace();
        }
    }
}
