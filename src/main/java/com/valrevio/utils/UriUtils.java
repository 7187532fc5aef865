package com.valrevio.utils;

/**
 * What kind of address a player's data address is.
 */
public class UriUtils {

    private UriUtils() {
    }

    /**
     * A file on the device: a file:// address or an absolute path.
     */
    public static boolean isSchemeFile(String uri) {
        return uri != null && (uri.startsWith("file://") || uri.startsWith("/"));
    }

    /**
     * A network address (http, https, rtmp or rtsp).
     */
    public static boolean isSchemeUrl(String uri) {
        if (uri == null) {
            return false;
        }
        String lower = uri.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("rtmp://")
                || lower.startsWith("rtsp://");
    }
}
