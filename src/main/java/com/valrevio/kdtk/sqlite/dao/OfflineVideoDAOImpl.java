/*
 * Keeps the offline_video table of per-URL downloads, with their state, byte progress, group and
 * protected type. Rows are created by store, then changed by updateState and updateProgress, and
 * read back as lists or maps keyed by URL. Lookups that go through AndroidQuery pass values
 * through quote, while raw SQL uses ? placeholders and inClause builds placeholder lists for batch
 * statements. Every read and write goes through the LocalDbManager singleton's database.
 */
package com.valrevio.kdtk.sqlite.dao;

import android.database.Cursor;

import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.offline.OfflineDownloadItem;
import com.valrevio.kdtk.sqlite.entity.OfflineVideoEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SingleBean
public class OfflineVideoDAOImpl implements OfflineVideoDAO {

    /**
     * Wraps a value in single quotes for use as an SQL literal, doubling any embedded quote, so
     * a'b becomes 'a''b'. A null value turns into the text null, giving 'null'.
     */
    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Builds one ? placeholder per bound argument, so a count of 3 gives (?,?,?) and 0 gives ().
     */
    private static String inClause(int count) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append("?");
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public Integer store(OfflineVideoEntity offlineVideoEntity) {
        // The same url query serves both the existence check and the saveOrUpdate match.
        AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("url", quote(offlineVideoEntity.getUrl())));
        List<OfflineVideoEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, OfflineVideoEntity.class);
        Integer resultProtectedType = OfflineVideoEntity.TYPE_PROTECTED_DEFAULT;
        // For a new URL, the state and both byte counters are reset to 0 and both timestamps get
        // the same millisecond value. The entity's protected type is returned only if the save
        // does not throw; otherwise the default is returned. For a URL that is already stored,
        // nothing is written and the stored row's protected type is returned instead.
        if (list == null || list.size() == 0) {
            offlineVideoEntity.setState(0);
            offlineVideoEntity.setProgress(0L);
            offlineVideoEntity.setTotalSize(0L);
            Long time = new Date().getTime();
            offlineVideoEntity.setGmtCreate(time);
            offlineVideoEntity.setGmtModified(time);
            try {
                LocalDbManager.getInstance().saveOrUpdate(offlineVideoEntity, excerciseQuery);
                resultProtectedType = offlineVideoEntity.getProtectedType();
            } catch (Exception e) {
            }
        } else if (list.size() > 0) {
            // If several rows share a URL, only the first one returned is used.
            OfflineVideoEntity existOfflineVideoEntity = list.get(0);
            resultProtectedType = existOfflineVideoEntity.getProtectedType();
        }

        return resultProtectedType;
    }

    @Override
    public boolean updateState(String url, Integer state) {
        AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("url", quote(url)));
        List<OfflineVideoEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, OfflineVideoEntity.class);
        boolean result = false;
        // Returns true only when a row with this URL exists and saving it does not throw. An
        // unknown URL changes nothing and returns false.
        if (list != null && list.size() != 0) {
            OfflineVideoEntity entity = list.get(0);
            entity.setState(state);
            entity.setGmtModified(new Date().getTime());

            try {
                LocalDbManager.getInstance().saveOrUpdate(entity, excerciseQuery);
                result = true;
            } catch (Exception e) {
            }
        }

        return result;
    }

    @Override
    public void updateProgress(String url, long progress, long totalSize) {
        // Progress updates leave gmt_modified untouched, so they do not change the order used by
        // getListByGroupName.
        String sql = "update offline_video set progress=?,total_size=? where url=?";
        Object[] bindArgs = new Object[] {progress, totalSize, url};
        LocalDbManager.getInstance().getDbHelper().getWritableDatabase().execSQL(
                sql, bindArgs
        );
    }

    public void clearTable() {
        LocalDbManager.getInstance().getDbHelper().getWritableDatabase().execSQL(
                "DELETE FROM offline_video", new Object[0]);
    }

    @Override
    public List<OfflineVideoEntity> getGroupList() {
        // Returns one entity per distinct (group_name, group_id) pair, or null rather than an
        // empty list when the table is empty.
        String sql = "select distinct group_name,group_id from offline_video";
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, null);

        List<OfflineVideoEntity> result = null;
        if (cursor != null && cursor.getCount() > 0) {
            result = new ArrayList<OfflineVideoEntity>();
            while (cursor.moveToNext()) {
                int nameIndex = cursor.getColumnIndex("group_name");
                String groupName = cursor.getString(nameIndex);

                OfflineVideoEntity offlineVideoEntity = new OfflineVideoEntity();
                offlineVideoEntity.setGroupName(groupName);

                nameIndex = cursor.getColumnIndex("group_id");
                Long groupId = cursor.getLong(nameIndex);

                // Group ids of 0 or less are left unset on the entity.
                if (groupId > 0) {

                    offlineVideoEntity.setGroupId(groupId);
                }

                result.add(offlineVideoEntity);
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    @Override
    public void deleteBatch(List<String> offlineVideoEntityUrlList) {
        // A null or empty list issues no statement. Otherwise each URL is bound to one
        // placeholder.
        if (offlineVideoEntityUrlList != null && offlineVideoEntityUrlList.size() != 0) {
            String sql = "delete from offline_video where url in " + inClause(offlineVideoEntityUrlList.size());
            LocalDbManager.getInstance().getDbHelper().getWritableDatabase().execSQL(
                    sql, offlineVideoEntityUrlList.toArray()
            );
        }
    }

    @Override
    public Map<String, OfflineVideoEntity> getListByGroupName(String groupName, Long groupId) {

        // The group name is bound as a parameter, while groupId is concatenated into the SQL text.
        // Rows come back oldest-modified first.
        String sql = "select url,progress,total_size,state from offline_video where group_name = ? and group_id = " + groupId + " order by gmt_modified";
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(groupName)});

        Map<String, OfflineVideoEntity> result = null;
        if (cursor != null && cursor.getCount() > 0) {
            // The map is keyed by URL, so when a URL repeats, the later row (the more recently
            // modified) replaces the earlier one. Each value holds only progress, totalSize and
            // state. The method returns null when no rows match.
            result = new HashMap<String, OfflineVideoEntity>();
                while (cursor.moveToNext()) {
                    int nameIndex = cursor.getColumnIndex("url");

                    String url = cursor.getString(nameIndex);

                    nameIndex = cursor.getColumnIndex("progress");
                    Long progress = cursor.getLong(nameIndex);
                    nameIndex = cursor.getColumnIndex("total_size");
                    Long totalSize = cursor.getLong(nameIndex);
                    nameIndex = cursor.getColumnIndex("state");
                    Integer state = cursor.getInt(nameIndex);

                    OfflineVideoEntity prepareFinesAndOfflineVideoEntity = new OfflineVideoEntity();
                    prepareFinesAndOfflineVideoEntity.setProgress(progress);
                    prepareFinesAndOfflineVideoEntity.setTotalSize(totalSize);
                    prepareFinesAndOfflineVideoEntity.setState(state);
                    result.put(url, prepareFinesAndOfflineVideoEntity);

                }
        }
        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    @Override
    public boolean isExistOfflineEntityComplete(String url) {

        // True when any row for the URL has state 5, the same value that getDownloadedList filters
        // on.
        String sql = "SELECT state FROM offline_video WHERE url = ? AND state = 5";
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(url)});

        boolean result = cursor != null && cursor.getCount() > 0;

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    @Override
    public Integer getProtectedType(String url) {

        String sql = "select protected_type from offline_video where url = ?";

        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, new String[] {String.valueOf(url)});

        // Returns the default protected type when the URL has no row. Otherwise it reads the first
        // matching row.
        Integer protectedType = OfflineVideoEntity.TYPE_PROTECTED_DEFAULT;
        if (cursor != null && cursor.getCount() > 0) {

            cursor.moveToNext();

            int nameIndex = cursor.getColumnIndex("protected_type");
            protectedType = cursor.getInt(nameIndex);

        }
        if (cursor != null) {
            cursor.close();
        }
        return protectedType;
    }

    @Override
    public List<OfflineDownloadItem> getDownloadedList() {

        // The state value is passed unquoted. getDownloadingList uses the same unit with the !=
        // comparison, so the two lists split the table between them.
        AndroidQuery query = new AndroidQuery(new WhereUnit("state", "5"));
        List<OfflineDownloadItem> list = LocalDbManager.getInstance().querySingleTable(query, OfflineVideoEntity.class);

        return list;
    }

    @Override
    public List<OfflineDownloadItem> getDownloadingList() {

        WhereUnit whereUnit = new WhereUnit("state", "5");
        whereUnit.setCmp("!=");
        AndroidQuery query = new AndroidQuery(whereUnit);
        List<OfflineDownloadItem> list = LocalDbManager.getInstance().querySingleTable(query, OfflineVideoEntity.class);

        return list;
    }

    @Override
    public Map<String, Integer> getStateMap() {
        // Maps every stored URL to its state, or returns null when the table is empty. A URL that
        // repeats keeps the state of the last row read.
        String sql = "select url,state from offline_video";
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, null);

        Map<String, Integer> result = null;
        if (cursor != null && cursor.getCount() > 0) {
            result = new HashMap<String, Integer>();
            while (cursor.moveToNext()) {
                int nameIndex = cursor.getColumnIndex("url");

                String url = cursor.getString(nameIndex);

                nameIndex = cursor.getColumnIndex("state");
                Integer state = cursor.getInt(nameIndex);

                result.put(url, state);

            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }

    @Override
    public int getDownloadedCount(List<String> videoUrlList) {
        // A null list is treated as empty. The count covers matching rows of any state.
        String[] args = videoUrlList == null ? new String[0] : videoUrlList.toArray(new String[videoUrlList.size()]);

        String sql = "select count(*) from offline_video where url in " + inClause(args.length);
        Cursor cursor = LocalDbManager.getInstance().getDbHelper().getReadableDatabase().rawQuery(sql, args);

        int result = 0;
        // Returns 0 when the cursor is null or has no row.
        if (cursor != null && cursor.moveToNext()) {
            result = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return result;
    }
}
