package com.valrevio.base.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrevio.base.application.AndroidBase;

/**
 * 键值存储: the app's common SharedPreferences file. Every instance reads and writes the same file,
 * so a value put through one is seen by all.
 */
public class SharedPreferenceUtil {

    static final String PREFERENCE_NAME = "base_preferences";

    private final SharedPreferences preferences;

    /**
     * Uses the application context from AndroidBase; this is the constructor BeanManager calls.
     */
    public SharedPreferenceUtil() {
        this(AndroidBase.getBaseContext());
    }

    public SharedPreferenceUtil(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * null when nothing is stored under key.
     */
    public String getVal(String key) {
        return getVal(key, (String) null);
    }

    public String getVal(String key, String defVal) {
        Object val = preferences.getAll().get(key);
        return val == null ? defVal : String.valueOf(val);
    }

    /**
     * A value stored as text is read as a number when it is one; otherwise defVal.
     */
    public int getVal(String key, int defVal) {
        Object val = preferences.getAll().get(key);
        if (val instanceof Integer) {
            return (Integer) val;
        }
        if (val != null) {
            try {
                return Integer.parseInt(String.valueOf(val).trim());
            } catch (NumberFormatException e) {
                return defVal;
            }
        }
        return defVal;
    }

    /**
     * Written at once (commit); returns whether the write succeeded.
     */
    public boolean putSharedPreferences(String key, String val) {
        return preferences.edit().putString(key, val).commit();
    }

    public boolean putSharedPreferences(String key, int val) {
        return preferences.edit().putInt(key, val).commit();
    }

    public boolean remove(String key) {
        return preferences.edit().remove(key).commit();
    }
}
