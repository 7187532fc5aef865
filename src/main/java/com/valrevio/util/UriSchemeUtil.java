package com.valrevio.util;

/**
 * What kind of address a string is: a content:// address, a file (a file:// address or an
 * absolute path), or a network address.
 */
public class UriSchemeUtil {

    private UriSchemeUtil() {
    }

    public static boolean isSchemeContent(String uri) {
        return uri != null && uri.startsWith("content://");
    }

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
