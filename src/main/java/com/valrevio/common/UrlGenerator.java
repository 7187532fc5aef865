package com.valrevio.common;

/**
 * Addresses of the app's own screens (scheme "valnevel", read back by SchemeDispatcher), kept as the
 * screen the user was last on so the app can reopen it at its next start.
 */
public class UrlGenerator {

    private UrlGenerator() {
    }

    /**
     * A book's detail page, e.g. "valnevel://bookdetail?bookId=42&fromShelf=true".
     */
    public static String generateBookDetailUrl(long bookId, boolean fromShelf) {
        return SchemeDispatcher.SCHEME + "://bookdetail?bookId=" + bookId + "&fromShelf=" + fromShelf;
    }
}
