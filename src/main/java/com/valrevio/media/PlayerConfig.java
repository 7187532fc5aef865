package com.valrevio.media;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * How a player is made (MediaPlayerFactory) and the hosts whose addresses failed to play, which
 * the next address look-up (ResourceUriFetcher) avoids.
 */
public class PlayerConfig {

    /** Which player: 1 the platform player; 2 and 3 other engines, played by the platform player here. */
    public int playerType = 1;
    /** 1 audio only (no video view). */
    public int viewMode;
    /** 1 software decoding. */
    public int decodeType;
    public int gpuRendering;
    public int vodEngineType;
    public boolean enableHardwareDecode;
    /** Bytes of the read buffer. */
    public int bufferSize;
    /** KB read at a time. */
    public int chunkSize;
    /** 0 none, 1 memory, 2 disk. */
    public int cacheMode;

    private final Set<String> playbackErrorHosts = new LinkedHashSet<String>();

    /**
     * The hosts (host names) that failed to play so far; the set itself, not a copy.
     */
    public Set<String> getPlaybackErrorHosts() {
        return playbackErrorHosts;
    }

    /**
     * Records the host of an address that failed to play; null, empty or host-less addresses are
     * ignored.
     */
    public void appendPlaybackErrorHosts(String url) {
        String host = hostOf(url);
        if (host != null) {
            playbackErrorHosts.add(host);
        }
    }

    /**
     * The host of an address ("http://a.b.c:80/x" gives "a.b.c"), or null.
     */
    public static String hostOf(String url) {
        if (url == null) {
            return null;
        }
        int start = url.indexOf("://");
        if (start < 0) {
            return null;
        }
        start += 3;
        int end = start;
        while (end < url.length() && "/:?#".indexOf(url.charAt(end)) < 0) {
            end++;
        }
        return end > start ? url.substring(start, end) : null;
    }
}
