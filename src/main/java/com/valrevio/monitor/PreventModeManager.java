package com.valrevio.monitor;

import com.valrevio.base.tool.SharedPreferenceUtil;

/**
 * Keeps the answer given in NetworkDialogActivity about using the mobile network: 1 = allow,
 * 2 = refuse, 3 and 4 the same remembered (the "don't ask again" box ticked). Stored in the
 * common SharedPreferences file, so it outlives the process.
 */
public class PreventModeManager {

    private static final String KEY_PREVENT_MODE = "network_prevent_mode";

    private static PreventModeManager instance;

    public static synchronized PreventModeManager getInstance() {
        if (instance == null) {
            instance = new PreventModeManager();
        }
        return instance;
    }

    private PreventModeManager() {
    }

    public void setPreventMode(int mode) {
        new SharedPreferenceUtil().putSharedPreferences(KEY_PREVENT_MODE, mode);
    }
}
