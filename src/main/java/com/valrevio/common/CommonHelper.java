package com.valrevio.common;

/**
 * Shared help for the screens that hold one. It keeps nothing and offers no calls yet; the
 * click-read catalog makes one when it starts.
 */
public class CommonHelper {
}
