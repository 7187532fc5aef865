package com.valrevio.common;

/**
 * Addresses of a book's resource pages (scheme "valnevel", read back by SchemeDispatcher), kept as
 * the screen the user was last on so the app can reopen it at its next start.
 */
public class UrlHelper {

    private UrlHelper() {
    }

    /**
     * A book's resource catalogue, e.g. "valnevel://bookresource?bookId=42".
     */
    public static String generateBookResourceDetailUrl(long bookId) {
        return SchemeDispatcher.SCHEME + "://bookresource?bookId=" + bookId;
    }
}
