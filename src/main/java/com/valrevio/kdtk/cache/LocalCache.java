package com.valrevio.kdtk.cache;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;

import java.sql.SQLException;

/**
 * Text kept under a key in the local database (the local_cache table, rows of
 * {@link com.valrevio.kdtk.ormlite.LocalCache}), e.g. what one screen hands to the screen it opens,
 * or what should outlive the process. A value may carry a time to live; once it is over the value
 * reads as missing and is dropped.
 * <p>
 * A cache holds the database helper from its creation on; release() gives it back, after which
 * the cache must not be used.
 */
public class LocalCache {

    private static final String TAG = "LocalCache";

    private DefaultOrmliteDbHelper dbHelper;

    public LocalCache() {
        dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
    }

    /**
     * Keeps the value under the key until it is replaced or removed.
     */
    public void put(String key, String value) {
        put(key, value, 0L);
    }

    /**
     * Keeps the value under the key for maxAgeMillis (0 or less: with no end).
     */
    public void put(String key, String value, long maxAgeMillis) {
        if (key == null || dbHelper == null) {
            return;
        }
        com.valrevio.kdtk.ormlite.LocalCache row = new com.valrevio.kdtk.ormlite.LocalCache();
        row.setKey(key);
        row.setContent(value);
        row.setExpireTime(maxAgeMillis > 0 ? System.currentTimeMillis() + maxAgeMillis : null);
        try {
            dao().createOrUpdate(row);
        } catch (SQLException e) {
            Logger.e(TAG, "cache " + key + " not written", e);
        }
    }

    /**
     * The value under the key; null when there is none or its time is over.
     */
    public String get(String key) {
        if (key == null || dbHelper == null) {
            return null;
        }
        try {
            com.valrevio.kdtk.ormlite.LocalCache row = dao().queryForId(key);
            if (row == null) {
                return null;
            }
            if (row.getExpireTime() != null && row.getExpireTime() < System.currentTimeMillis()) {
                dao().deleteById(key);
                return null;
            }
            return row.getContent();
        } catch (SQLException e) {
            Logger.e(TAG, "cache " + key + " not read", e);
            return null;
        }
    }

    public void remove(String key) {
        if (key == null || dbHelper == null) {
            return;
        }
        try {
            dao().deleteById(key);
        } catch (SQLException e) {
            Logger.e(TAG, "cache " + key + " not removed", e);
        }
    }

    /**
     * Gives the database helper back. Calling it again does nothing.
     */
    public void release() {
        if (dbHelper != null) {
            dbHelper = null;
            OpenHelperManager.releaseHelper();
        }
    }

    private Dao<com.valrevio.kdtk.ormlite.LocalCache, String> dao() throws SQLException {
        return dbHelper.getLocalCacheDao();
    }
}
