package com.valrevio.valnevel.redpoint;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.user.UserManager;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Red point counts: how many unseen news a user has on a named place of the app (e.g.
 * "view_customer", "bookDetailMenuMore"), kept in the app's database (RedPointViewData). The data
 * given with a name (e.g. bookId=42) narrows the place, so each book has its own count.
 */
public class RedPointManager {

    private static final String TAG = "RedPointManager";

    private static final RedPointManager INSTANCE = new RedPointManager();

    private DefaultOrmliteDbHelper dbHelper;

    private RedPointManager() {
    }

    public static RedPointManager getInstance() {
        return INSTANCE;
    }

    private synchronized Dao<RedPointViewData, Long> dao() throws SQLException {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper.getRedPointDao();
    }

    /**
     * The stored name of a place: the name, then the data sorted by key ("bookDetailMenuMore?bookId=42").
     */
    static String pointName(String name, Map<String, String> data) {
        if (data == null || data.isEmpty()) {
            return name;
        }
        StringBuilder builder = new StringBuilder(name);
        char separator = '?';
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(data).entrySet()) {
            builder.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return builder.toString();
    }

    private RedPointViewData find(String pointName, Long userId) throws SQLException {
        List<RedPointViewData> rows = dao().queryBuilder().where().eq("name", pointName).and()
                .eq("user_id", userId).query();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The user's count on the place; 0 when there is none (or no user).
     */
    public synchronized int showRedPoint(String name, Long userId, Map<String, String> data) {
        if (name == null || userId == null) {
            return 0;
        }
        try {
            RedPointViewData row = find(pointName(name, data), userId);
            return row == null || row.getCount() == null ? 0 : Math.max(0, row.getCount());
        } catch (SQLException e) {
            Logger.e(TAG, "showRedPoint", e);
            return 0;
        }
    }

    /**
     * One news item on the place seen: the count goes down by one (not below 0).
     */
    public synchronized void reduceRedPoint(String name, Long userId, Map<String, String> data) {
        changeCount(name, userId, data, -1);
    }

    /**
     * A news item of the kind came for the signed-in user: the count of its place goes up by one.
     */
    public synchronized void saveRedPointData(RedPointType type, Map<String, String> data) {
        if (type == null) {
            return;
        }
        changeCount(type.getPointName(), UserManager.getInstance().getUserId(), data, 1);
    }

    private void changeCount(String name, Long userId, Map<String, String> data, int delta) {
        if (name == null || userId == null) {
            return;
        }
        String pointName = pointName(name, data);
        try {
            RedPointViewData row = find(pointName, userId);
            if (row == null) {
                if (delta <= 0) {
                    return;
                }
                row = new RedPointViewData();
                row.setName(pointName);
                row.setUserId(userId);
                row.setCount(delta);
                dao().create(row);
            } else {
                int count = row.getCount() == null ? 0 : row.getCount();
                row.setCount(Math.max(0, count + delta));
                dao().update(row);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "changeCount", e);
        }
    }
}
