package com.valrevio.kdtk;

import com.valrevio.base.application.AndroidBase;

/**
 * Intent actions that open the app's screens without naming their classes; each is the package name
 * followed by ".action." and the screen, declared in the manifest on the screen's activity.
 */
public class AppActions {

    private AppActions() {
    }

    /**
     * Charging the account (RechargeActivity).
     */
    public static String getRechargeAction() {
        return AndroidBase.getBaseContext().getPackageName() + ".action.RECHARGE";
    }
}
