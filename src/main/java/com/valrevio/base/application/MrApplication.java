package com.valrevio.base.application;

import android.app.Application;
import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.download.OfflineResourceManager;
import com.valrevio.media.MediaPlayerEngine;
import com.valrevio.media.MediaPlayerFactory;
import com.valrevio.media.PlayerConfig;

/**
 * The application object at the bottom of the app's chain (the app's own application class
 * extends it). It is reachable from code that has no context at hand through getInstance(), and
 * hands out what the whole process shares: a handler on the main thread, the manager of the
 * offline (downloaded) resources, and the native-heap profile around the media services.
 */
public abstract class MrApplication extends Application {

    private static final String TAG = "MrApplication";

    private static MrApplication instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Open profile sections; the profile starts with the first and is reported when the last one
     * ends.
     */
    private int profileDepth;
    private long profileStartTime;
    private long profileStartNativeHeap;

    /**
     * The running application; null before the application is attached.
     */
    public static MrApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set in the earliest hook, so content providers and onCreate of subclasses see it.
        instance = this;
    }

    /**
     * A handler on the main thread, for work that must run on the UI thread.
     */
    public Handler mainThreadHandler() {
        return mainHandler;
    }

    /**
     * Begins (true) or ends (false) a section whose native heap use is profiled; the media services
     * call it in pairs around their life. Sections nest: the profile covers the time from the first
     * begin to the last end, which logs how long it lasted and how much the native heap grew. An end
     * without a begin is ignored.
     */
    public synchronized void native_profileBeginOrEnd(boolean begin) {
        if (begin) {
            if (profileDepth == 0) {
                profileStartTime = SystemClock.elapsedRealtime();
                profileStartNativeHeap = Debug.getNativeHeapAllocatedSize();
            }
            profileDepth++;
        } else if (profileDepth > 0) {
            profileDepth--;
            if (profileDepth == 0) {
                long elapsed = SystemClock.elapsedRealtime() - profileStartTime;
                long grown = Debug.getNativeHeapAllocatedSize() - profileStartNativeHeap;
                Logger.d(TAG, "native profile: " + elapsed + " ms, native heap " + (grown >= 0 ? "+" : "")
                        + grown + " bytes");
            }
        }
    }

    /**
     * A media player made as config asks, for the background player service.
     */
    public MediaPlayerEngine createMediaPlayer(Context context, PlayerConfig config) {
        return MediaPlayerFactory.createMediaPlayer(context, config);
    }

    /**
     * The manager of the resources downloaded for offline use; null when the application has none.
     */
    public abstract OfflineResourceManager getOfflineResourceManager();
}
