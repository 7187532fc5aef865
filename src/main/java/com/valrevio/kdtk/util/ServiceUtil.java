package com.valrevio.kdtk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.media.PlaybackProgressTracker;
import com.valrevio.service.MediaPlayerService;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The background audio player (MediaPlayerService) as the screens see it. The first question
 * binds to the service without starting it; from then on the running service, once something has
 * started it, is at hand, and null while none runs.
 */
public class ServiceUtil {

    /**
     * Screens that are the player themselves, where the background player's bar is not shown.
     */
    private static final Set<String> PLAYER_SCREENS = new HashSet<String>(Arrays.asList(
            "com.valrevio.kdtk.activity.AudioPlayerActivity",
            "com.valrevio.kdtk.activity.AudioScreenPlayerActivity",
            "com.valrevio.zzm.lesson.audio.LessonAudioPlayerActivity",
            "com.valrevio.kdtk.video.VideoPlayerActivity"));

    private static MediaPlayerService service;
    private static boolean bindRequested;

    private static final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof MediaPlayerService.LocalBinder) {
                service = ((MediaPlayerService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private ServiceUtil() {
    }

    private static synchronized void ensureBound() {
        if (bindRequested) {
            return;
        }
        Context context = AndroidBase.getBaseContext();
        if (context == null) {
            return;
        }
        // Flags 0: the binding does not create the service, it only follows it while it runs.
        bindRequested = context.bindService(new Intent(context, MediaPlayerService.class), connection, 0);
    }

    /**
     * The running player service; null when none runs.
     */
    public static synchronized MediaPlayerService getPlayerService() {
        ensureBound();
        if (service != null && service.isServiceDestroyed()) {
            service = null;
        }
        return service;
    }

    /**
     * Whether a player service runs.
     */
    public static boolean isActive() {
        return getPlayerService() != null;
    }

    /**
     * Ends the player service (and with it its notification and playback).
     */
    public static void stopService(Context context) {
        context.stopService(new Intent(context, MediaPlayerService.class));
        synchronized (ServiceUtil.class) {
            service = null;
        }
    }

    public static boolean isPlaying() {
        MediaPlayerService s = getPlayerService();
        return s != null && s.isPlaying();
    }

    public static void pause() {
        MediaPlayerService s = getPlayerService();
        if (s != null) {
            s.pause();
        }
    }

    /**
     * Plays on: resumes a paused track, or plays it again after it ended or failed.
     */
    public static void resumePlayback() {
        MediaPlayerService s = getPlayerService();
        if (s != null) {
            s.resumePlayback();
        }
    }

    /**
     * Whether playback was stopped to ask about playing over the mobile network.
     */
    public static boolean isPlaybackSuspended() {
        MediaPlayerService s = getPlayerService();
        return s != null && s.isPlaybackSuspended();
    }

    /**
     * Plays on after such a stop: the user chose to play.
     */
    public static void restorePlayback() {
        MediaPlayerService s = getPlayerService();
        if (s != null) {
            s.setPlaybackSuspended(false);
            s.resumePlayback();
        }
    }

    /**
     * Whether the player plays a lesson's audio (not a book's).
     */
    public static boolean isLessonAudio() {
        MediaPlayerService s = getPlayerService();
        return s != null && s.isLessonAudio();
    }

    /**
     * Index of the track in the player's list; 0 when no player runs.
     */
    public static int getCurrentItemIndex() {
        MediaPlayerService s = getPlayerService();
        return s == null ? 0 : s.getCurrentItemIndex();
    }

    public static void addProgressListener(PlaybackProgressTracker.OnPlaybackProgressListener listener) {
        MediaPlayerService s = getPlayerService();
        if (s != null && s.getPlaybackProgressMonitor() != null) {
            s.getPlaybackProgressMonitor().addProgressListener(listener);
        }
    }

    public static void removeProgressListener(PlaybackProgressTracker.OnPlaybackProgressListener listener) {
        MediaPlayerService s = getPlayerService();
        if (s != null && s.getPlaybackProgressMonitor() != null) {
            s.getPlaybackProgressMonitor().removeProgressListener(listener);
        }
    }

    /**
     * Whether the background player's bar belongs on the screen: a player runs and the screen is
     * not a player itself.
     */
    public static boolean isShowAudioBgView(Class<?> screen) {
        return isActive() && (screen == null || !PLAYER_SCREENS.contains(screen.getName()));
    }
}
