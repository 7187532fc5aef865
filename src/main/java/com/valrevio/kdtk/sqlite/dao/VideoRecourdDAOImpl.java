/*
 * Saves video records keyed by key_name, each holding a video list string, a start index and
 * create and modified timestamps. setRecourd inserts or updates a record, and the other methods
 * read it back or delete it. Lookups wrap the key with quote so it can go into an AndroidQuery
 * literal, while deleteBatch binds the keys as ? parameters instead.
 */
package com.valrevio.kdtk.sqlite.dao;

import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.sqlite.entity.VideoRecourdEntity;

import java.util.Date;
import java.util.List;

@SingleBean
public class VideoRecourdDAOImpl implements VideoRecourdDAO {
    /**
     * Wraps a value in single quotes with embedded quotes doubled, so a'b becomes 'a''b'. A null
     * value turns into 'null'.
     */
    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    @Override
    public boolean delete(String keyName) {
        boolean b = false;
        AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("key_name", quote(keyName)));
        List<VideoRecourdEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, VideoRecourdEntity.class);
        // Returns false, without deleting anything, when no record has the key.
        if (list != null && list.size() != 0) {
            AndroidQuery delQuery = new AndroidQuery(new WhereUnit("key_name", quote(keyName)));
            b = LocalDbManager.getInstance().del(VideoRecourdEntity.class, delQuery);
        }
        return b;
    }

    @Override
    public void setRecourd(String keyName, String videoList, Integer index) {
        AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("key_name", quote(keyName)));
        List<VideoRecourdEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, VideoRecourdEntity.class);
        VideoRecourdEntity entity;
        Long time = null;
        // A new record gets the same timestamp for creation and modification. An existing record
        // keeps its creation time and gets a fresh modified time.
        if (list == null || list.size() == 0) {
            entity = new VideoRecourdEntity();
            entity.setKeyName(keyName);
            time = new Date().getTime();
            entity.setGmtCreate(time);
        } else {
            entity = list.get(0);
        }

        entity.setVideoList(videoList);
        entity.setStartIndex(index);
        if(time == null) {
            time = new Date().getTime();
        }
        entity.setGmtModified(time);
        // A save failure is logged and not passed to the caller.
        try {
            LocalDbManager.getInstance().saveOrUpdate(entity, excerciseQuery);
        } catch (Exception e) {
            Logger.e(getClass().getSimpleName(), "save video record " + keyName, e);
        }
    }

    @Override
    public List<VideoRecourdEntity> getRecourdList() {
        // With no where unit, every record is returned, newest-modified first.
        AndroidQuery excerciseQuery = new AndroidQuery();
        excerciseQuery.setOrderBy(" order by gmt_modified desc");
        List<VideoRecourdEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, VideoRecourdEntity.class);
        return list;
    }

    @Override
    public VideoRecourdEntity getRecourdByKeyName(String keyName) {
        AndroidQuery excerciseQuery = new AndroidQuery(new WhereUnit("key_name", quote(keyName)));
        List<VideoRecourdEntity> list = LocalDbManager.getInstance().querySingleTable(excerciseQuery, VideoRecourdEntity.class);
        if (list == null || list.size() <= 0) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public void deleteBatch(List<String> keyNameList) {
        // The list must not be null, because size() is called on it first. An empty list issues no
        // statement.
        if (keyNameList.size() == 0) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        buf.append("(");

        // Appends ?, once per key and then trims the last comma, so three keys give (?,?,?).
        for (int i = 0; i < keyNameList.size(); i++) {
            buf.append("?");
            buf.append(",");
        }

        if (buf.toString().endsWith(",")) {
            buf.deleteCharAt(buf.length() - 1);
        }

        buf.append(")");

        String sql = "delete from video_recourd where key_name in " + buf.toString();
        LocalDbManager.getInstance().getDbHelper().getWritableDatabase().execSQL(
                sql, keyNameList.toArray()
        );
    }


}
