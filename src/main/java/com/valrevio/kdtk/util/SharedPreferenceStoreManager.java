package com.valrevio.kdtk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.user.UserManager;

/**
 * Small values the app keeps between runs (the last account typed in, one-time tips, search
 * history, cached posters), in one SharedPreferences file. Reached as a bean through BeanManager.
 */
public class SharedPreferenceStoreManager {

    static final String PREFERENCE_NAME = "store_manager";

    private static final String KEY_LAST_USER_NAME = "last_user_name";
    private static final String KEY_YZM = "yzm";
    private static final String PREFIX_TIPS_SHOWN = "tips_shown_";
    private static final String PREFIX_NEW_FEEDBACK = "new_feedback_";
    private static final String PREFIX_USER_SETTING = "user_setting_";

    public SharedPreferenceStoreManager() {
    }

    private SharedPreferences prefs() {
        return AndroidBase.getBaseContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored value, or null.
     */
    public String getSharedVal(String key) {
        return getSharedVal(key, null);
    }

    public String getSharedVal(String key, String defVal) {
        return prefs().getString(key, defVal);
    }

    /**
     * Stores the value; null removes the key.
     */
    public void putShareVal(String key, String value) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    /**
     * True the first time it is asked for a tip, false from then on: the tip counts as shown.
     */
    public boolean needShowTips(String tipKey) {
        String key = PREFIX_TIPS_SHOWN + tipKey;
        if (prefs().getBoolean(key, false)) {
            return false;
        }
        prefs().edit().putBoolean(key, true).apply();
        return true;
    }

    /**
     * Marks whether the feedback conversation has a reply the user has not seen.
     */
    public void setNewFeedbackMessage(String conversationId, boolean hasNew) {
        prefs().edit().putBoolean(PREFIX_NEW_FEEDBACK + conversationId, hasNew).apply();
    }

    /**
     * The account last used to sign in or reset a password; "" when none.
     */
    public String getLastUserName() {
        return prefs().getString(KEY_LAST_USER_NAME, "");
    }

    public void putLastUserName(String userName) {
        prefs().edit().putString(KEY_LAST_USER_NAME, userName).apply();
    }

    /**
     * Keeps the token the server gave for the SMS code just sent.
     */
    public void putYzm(String yzm) {
        prefs().edit().putString(KEY_YZM, yzm).apply();
    }

    /**
     * A setting of the signed-in user (stored under the user id).
     */
    public String getUserSetting(String key, String defVal) {
        return prefs().getString(userKey(key), defVal);
    }

    public void putUserSetting(String key, String value) {
        prefs().edit().putString(userKey(key), value).apply();
    }

    private static String userKey(String key) {
        return PREFIX_USER_SETTING + UserManager.getInstance().getUserId() + "_" + key;
    }

    /**
     * Drops the stored sign-in, so that the user signs in again (after the server was switched).
     */
    public void clearUserSeesion() {
        UserManager.getInstance().logout();
    }
}
