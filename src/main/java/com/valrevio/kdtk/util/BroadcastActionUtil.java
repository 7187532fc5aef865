package com.valrevio.kdtk.util;

/**
 * Another name under which screens reach the app's broadcast actions; all members are those of
 * {@link BroadcastActions}, so both names give the same actions.
 */
public class BroadcastActionUtil extends BroadcastActions {

    private BroadcastActionUtil() {
    }
}
