package com.valrevio.qr;

/**
 * A screen showing a code's resources, asked before one is opened: true when the user may open
 * them; otherwise the screen has asked for what is missing (a login, a study card, buying) and the
 * resource stays shut.
 */
public interface ResourcePermissionChecker {

    boolean checkPermission();
}
