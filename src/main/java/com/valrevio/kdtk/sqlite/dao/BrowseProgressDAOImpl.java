/*
 * Reads and writes one integer browse progress per combination of course, user, channel and browse
 * type, kept in a local table through LocalDbManager. Both methods build the same four-condition
 * equality filter. getProgress returns the first matching row's value or 0. setProgress loads or
 * creates that row, sets its progress and passes the entity with the filter to saveOrUpdate.
 */
package com.valrevio.kdtk.sqlite.dao;

import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.sqlite.entity.BrowseProgressEntity;

import java.util.List;

@SingleBean
public class BrowseProgressDAOImpl implements BrowseProgressDAO {

    @Override
    public int getProgress(long courseId, long userId, String type, long channelId) {
        int progress=0;
        // Numeric ids go into the filter as bare text, while the type passes through quote because
        // that column holds strings.
        AndroidQuery excerciseQuery = new AndroidQuery(
                new WhereUnit("course_id", "" + courseId),
                new WhereUnit("user_id", "" + userId),
                new WhereUnit("channel_id","" + channelId),
                new WhereUnit("browse_type", quote(type)));
        List<BrowseProgressEntity> listCacheEntity = LocalDbManager.getInstance().querySingleTable(
                excerciseQuery, BrowseProgressEntity.class);
        // A null or empty result falls through to 0, so a combination that was never saved reads
        // the same as a stored 0.
        if (listCacheEntity != null && listCacheEntity.size() != 0) {
            BrowseProgressEntity entity= listCacheEntity.get(0);
            return entity.getBrowseProgress();
        }
        return progress;
    }

    @Override
    public void setProgress(long courseId, long userId, String type, long channelId, int progress) {
        //判断是否存在
        BrowseProgressEntity entity=null;
        // This filter must match the one in getProgress column for column, and saveOrUpdate uses
        // it to find the row to update.
        AndroidQuery excerciseQuery = new AndroidQuery(
                new WhereUnit("course_id", "" + courseId),
                new WhereUnit("user_id", "" + userId),
                new WhereUnit("channel_id","" + channelId),
                new WhereUnit("browse_type", quote(type))
                );
        List<BrowseProgressEntity> listCacheEntity = LocalDbManager.getInstance().querySingleTable(
                excerciseQuery, BrowseProgressEntity.class);
        if (listCacheEntity != null && listCacheEntity.size() != 0) {
            entity = listCacheEntity.get(0);
        } else {
            // The new row's key fields copy the filter values, so later lookups with the same
            // arguments find it.
            entity = new BrowseProgressEntity();
            entity.setCourseId(courseId);
            entity.setChannelId(channelId);
            entity.setUserId(userId);
            entity.setBrowseType(type);
        }
        entity.setBrowseProgress(progress);
        //插入或更新
        try {
            // Any exception from the save is caught and dropped, so the caller gets no signal
            // either way.
            LocalDbManager.getInstance().saveOrUpdate(entity, excerciseQuery);
        }catch (Exception e){

        }
    }

    private static String quote(String value) {
        // Doubling embedded quotes keeps the literal whole, so it's becomes 'it''s';
        // String.valueOf turns null into the text null.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }
}
