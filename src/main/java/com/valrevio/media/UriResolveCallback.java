package com.valrevio.media;

/**
 * Hears the address a resource plays from, once it is looked up (ResourceUriFetcher).
 */
public interface UriResolveCallback {

    /**
     * The address to play resource resId from.
     */
    void getUri(String uri, Long resId);

    /**
     * Whether resId is still the item to play; an answer for another item is dropped.
     */
    boolean isCurrentItem(Long resId);
}
