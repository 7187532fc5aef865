package com.valrevio.common;

/**
 * Addresses of the click-read screen (scheme "valnevel", read back by SchemeDispatcher), kept as
 * the screen the user was last on so the app can reopen it at its next start.
 */
public class UrlUtil {

    private UrlUtil() {
    }

    /**
     * A book's tap-to-read page, e.g. "valnevel://clickread?bookId=42".
     */
    public static String generateClickReadUrl(long bookId) {
        return SchemeDispatcher.SCHEME + "://clickread?bookId=" + bookId;
    }
}
