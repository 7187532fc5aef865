package com.valrevio.kdtk.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A screen's small key-value store for view state it wants back next time (a panel left open, the
 * tab last shown). Values live in one SharedPreferences file shared by all screens, so keys carry
 * their screen's prefix and the item id. After release the store neither reads nor writes.
 */
public class CacheManager {

    static final String PREFERENCE_NAME = "view_state_cache";

    private SharedPreferences preferences;

    public CacheManager(Context context) {
        this.preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key.
     */
    public void putCache(String key, String value) {
        if (preferences == null) {
            return;
        }
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /**
     * The stored value, or null when none is stored or the store was released.
     */
    public String getCache(String key) {
        if (preferences == null) {
            return null;
        }
        return preferences.getString(key, null);
    }

    public void release() {
        preferences = null;
    }
}
