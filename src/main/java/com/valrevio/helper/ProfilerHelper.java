package com.valrevio.helper;

import android.os.SystemClock;

import com.valrevio.base.tool.Logger;

/**
 * Measures a stretch of a screen's life (from native_profileBegin to native_profileEnd, e.g. a
 * video player from loading its list to closing) with the process's CPU time and the wall time,
 * and logs them. Stretches do not nest: a begin starts the measure anew.
 */
public final class ProfilerHelper {

    private static final String TAG = "ProfilerHelper";

    private static long beginWallMs = -1;
    private static long beginCpuMs;

    private ProfilerHelper() {
    }

    public static synchronized void native_profileBegin() {
        beginWallMs = SystemClock.elapsedRealtime();
        beginCpuMs = android.os.Process.getElapsedCpuTime();
    }

    public static synchronized void native_profileEnd() {
        if (beginWallMs < 0) {
            return;
        }
        long wall = SystemClock.elapsedRealtime() - beginWallMs;
        long cpu = android.os.Process.getElapsedCpuTime() - beginCpuMs;
        beginWallMs = -1;
        Logger.d(TAG, "profile: " + wall + " ms wall, " + cpu + " ms cpu");
    }
}
