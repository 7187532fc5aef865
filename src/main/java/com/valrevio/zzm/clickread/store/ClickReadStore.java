package com.valrevio.zzm.clickread.store;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.ormlite.ClickReadBookDownload;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the click-read screens keep on the device: the download record of a book's offline package
 * (ClickReadBookDownload, whose id is the click-read book's id and whose userIdsStr lists the users
 * who downloaded it, separated by commas), and per user the page last read and whether the book
 * was bought.
 */
public class ClickReadStore {

    private static final String TAG = "ClickReadStore";
    private static final String KEY_READ_POSITION = "clickread_read_position_%s_%s";
    private static final String KEY_IS_BUY = "clickread_is_buy_%s_%s";

    private DefaultOrmliteDbHelper dbHelper;

    private synchronized Dao<ClickReadBookDownload, Long> dao() throws SQLException {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper.getClickReadBookOfflineExtraDao();
    }

    /**
     * The download record of the book; null when it has none or it can't be read.
     */
    public ClickReadBookDownload queryDownload(Long clickReadId) {
        if (clickReadId == null) {
            return null;
        }
        try {
            ClickReadBookDownload record = dao().queryForId(clickReadId);
            if (record != null) {
                record.setUserIds(splitUserIds(record.getUserIdsStr()));
            }
            return record;
        } catch (SQLException e) {
            Logger.e(TAG, "download record of " + clickReadId + " not read", e);
            return null;
        }
    }

    /**
     * Writes the record (its id must be set); false when it could not be stored.
     */
    public boolean saveDownload(ClickReadBookDownload record) {
        try {
            dao().createOrUpdate(record);
            return true;
        } catch (SQLException e) {
            Logger.e(TAG, "download record of " + record.getId() + " not stored", e);
            return false;
        }
    }

    /**
     * Takes the user off the book's download record. Returns 1 when no user keeps the package any
     * more and the record is gone, so its files may be removed too; 0 when other users still have
     * it (the files stay); -1 when the record could not be changed.
     */
    public int deleteDownload(Long clickReadId, String userId) {
        try {
            Dao<ClickReadBookDownload, Long> dao = dao();
            ClickReadBookDownload record = dao.queryForId(clickReadId);
            if (record == null) {
                return 1;
            }
            List<String> userIds = splitUserIds(record.getUserIdsStr());
            userIds.remove(userId);
            if (userIds.isEmpty()) {
                dao.deleteById(clickReadId);
                return 1;
            }
            record.setUserIdsStr(joinUserIds(userIds));
            dao.update(record);
            return 0;
        } catch (SQLException e) {
            Logger.e(TAG, "download record of " + clickReadId + " not deleted", e);
            return -1;
        }
    }

    /**
     * The page index (in the reader's page list) the user was on when leaving the book.
     */
    public void saveClickReadBookReadPosition(int position, Long bookId, Long userId) {
        new SharedPreferenceUtil(AndroidBase.getBaseContext()).putSharedPreferences(
                String.format(KEY_READ_POSITION, userId, bookId), position);
    }

    /**
     * 0 when the user never left the book.
     */
    public int getClickReadBookReadPosition(Long bookId, Long userId) {
        return new SharedPreferenceUtil(AndroidBase.getBaseContext()).getVal(
                String.format(KEY_READ_POSITION, userId, bookId), 0);
    }

    public void saveIsBuy(Long clickReadId, Long userId, boolean isBuy) {
        new SharedPreferenceUtil(AndroidBase.getBaseContext()).putSharedPreferences(
                String.format(KEY_IS_BUY, userId, clickReadId), isBuy ? 1 : 0);
    }

    /**
     * What was stored last for the user and book; false when nothing was.
     */
    public boolean getIsBuy(Long clickReadId, Long userId) {
        return new SharedPreferenceUtil(AndroidBase.getBaseContext()).getVal(
                String.format(KEY_IS_BUY, userId, clickReadId), 0) == 1;
    }

    static List<String> splitUserIds(String joined) {
        List<String> ids = new ArrayList<String>();
        if (joined != null && joined.length() > 0) {
            for (String id : Arrays.asList(joined.split(","))) {
                if (id.trim().length() > 0) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    static String joinUserIds(List<String> ids) {
        StringBuilder joined = new StringBuilder();
        for (String id : ids) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(id);
        }
        return joined.toString();
    }
}
