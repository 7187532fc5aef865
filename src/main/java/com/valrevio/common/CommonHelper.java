package com.valrevio.common;

/**
 * Shared help of the screens that hold one (the click-read catalog makes one when it starts); it
 * keeps no state of its own.
 */
public class CommonHelper {
}
