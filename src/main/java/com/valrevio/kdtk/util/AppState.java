package com.valrevio.kdtk.util;

/**
 * State the process shares between screens.
 */
public class AppState {

    /**
     * When the last confirm dialog (relogin, mobile network) was shown, in milliseconds, so two
     * are not opened at once.
     */
    public static long lastConfirmDialogTime;

    private AppState() {
    }
}
