package com.valrevio.zzm.spoken.data;

import java.util.HashMap;
import java.util.Map;

/**
 * Addresses of the spoken test's original recordings, by resource id, fetched on WiFi while the
 * test is open so playing a sentence again needs no new address.
 */
public class SpokenCache {

    private static SpokenCache instance;

    private final Map<Long, String> playUrls = new HashMap<Long, String>();

    private SpokenCache() {
    }

    public static synchronized SpokenCache getInstance() {
        if (instance == null) {
            instance = new SpokenCache();
        }
        return instance;
    }

    public synchronized void cache(Long resId, String playUrl) {
        if (resId != null && playUrl != null) {
            playUrls.put(resId, playUrl);
        }
    }

    /**
     * The address kept for the resource; null when none is.
     */
    public synchronized String get(Long resId) {
        return playUrls.get(resId);
    }

    /**
     * Forgets an address that failed to play.
     */
    public synchronized void remove(Long resId) {
        playUrls.remove(resId);
    }

    public synchronized void clear() {
        playUrls.clear();
    }
}
