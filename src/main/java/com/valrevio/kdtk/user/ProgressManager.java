package com.valrevio.kdtk.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.R;

/**
 * Where the signed-in user stopped in each resource, in seconds, kept between runs so that
 * playback can continue there. Keys name a resource (see makeResourceProgressKey).
 */
public class ProgressManager {

    static final String PREFERENCE_NAME = "play_progress";

    /**
     * The video problems the user can report, in the order the problem dialog lists them.
     */
    private static final int[] PROBLEM_TIPS = new int[]{
            R.string.tip_video_cannot_play,
            R.string.tip_video_play_not_smooth,
            R.string.tip_video_no_picture,
            R.string.tip_video_picture_sound_out_of_sync,
            R.string.tip_video_poor_video_quality,
            R.string.tip_video_other};

    private static volatile ProgressManager instance;

    private ProgressManager() {
    }

    public static ProgressManager getInstance() {
        if (instance == null) {
            synchronized (ProgressManager.class) {
                if (instance == null) {
                    instance = new ProgressManager();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AndroidBase.getBaseContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each user keeps their own progress.
     */
    private static String userKey(String key) {
        return UserManager.getInstance().getUserId() + "_" + key;
    }

    /**
     * The key of a resource's progress.
     */
    public static String makeResourceProgressKey(Long resId) {
        return "res_" + resId;
    }

    /**
     * Stores where playback stopped (seconds); 0 or less forgets it.
     */
    public void storeProgress(String key, int seconds) {
        if (key == null) {
            return;
        }
        if (seconds <= 0) {
            prefs().edit().remove(userKey(key)).apply();
        } else {
            prefs().edit().putInt(userKey(key), seconds).apply();
        }
    }

    /**
     * Where playback stopped (seconds); 0 when unknown.
     */
    public int restoreProgress(String key) {
        if (key == null) {
            return 0;
        }
        return prefs().getInt(userKey(key), 0);
    }

    /**
     * The text (a string resource) of the video problem at the position in the problem dialog;
     * the last one ("other") for a position outside the list.
     */
    public static int getProblemByPosition(int position) {
        if (position < 0 || position >= PROBLEM_TIPS.length) {
            return PROBLEM_TIPS[PROBLEM_TIPS.length - 1];
        }
        return PROBLEM_TIPS[position];
    }
}
