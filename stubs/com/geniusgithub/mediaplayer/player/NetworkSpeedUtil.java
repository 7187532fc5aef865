/* Stand-in for the geniusgithub media player's NetworkSpeedUtil (not served): the device's download speed in KB/s since the previous call, from TrafficStats. */
package com.geniusgithub.mediaplayer.player;

import android.net.TrafficStats;
import android.os.SystemClock;

public class NetworkSpeedUtil {
    private static long lastBytes = -1L;
    private static long lastTime;

    private NetworkSpeedUtil() {
    }

    public static synchronized float getSysNetworkDownloadSpeed() {
        long bytes = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        float speed = 0f;
        if (bytes >= 0 && lastBytes >= 0 && now > lastTime) {
            speed = (bytes - lastBytes) / 1024f / ((now - lastTime) / 1000f);
        }
        lastBytes = bytes;
        lastTime = now;
        return Math.max(0f, speed);
    }
}
