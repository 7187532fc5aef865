package com.valrevio.kdtk.util;

/**
 * Another name for {@link NetworkUtil}, the same network checks.
 */
public class NetworkUtils extends NetworkUtil {

    private NetworkUtils() {
    }
}
