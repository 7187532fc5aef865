/*
 * Keeps the chat_session table, one summary row per pair of user_id and other_uid. Each row holds
 * the last message preview, its time and direction, a display name and icon, and the unread
 * counter newcnt. Messages go through the private insertOrUpdateSession, which reads the pair's
 * dbid and newcnt and then either updates or inserts. The list variant converts DTOs and wraps all
 * its writes in one transaction. The remaining methods act on the current user from UserManager:
 * they reset counters, set names, delete or start a session, and sum unread counts.
 */
package com.valrevio.kdtk.sqlite.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.sqlite.entity.ChatEntity;
import com.valrevio.kdtk.sqlite.entity.ChatSessionEntity;

import java.util.List;

@SingleBean
public class ChatSessionDAOImpl implements ChatSessionDAO {

    @Override
    public boolean insertOrUpdateSession(List<ChatDTO> messages) {
        long userId = UserManager.getInstance().getUserId();
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        // All upserts commit together. If any conversion or write throws, endTransaction runs
        // without setTransactionSuccessful, so the whole batch rolls back and the exception
        // reaches the caller. Otherwise the method returns true.
        db.beginTransaction();
        try {
            for (ChatDTO chatDTO : messages) {
                ChatEntity entity = new ChatEntity();
                entity.setId(chatDTO.getId());
                entity.setUserId(userId);
                entity.setContent(chatDTO.getContent());
                // direction: 1 = received, 2 = sent
                if (userId == chatDTO.getToUserId()) {
                    // The Long ids are unboxed and compared by value. The recipient is checked
                    // first, so a message to oneself counts as received.
                    entity.setDirection(1);
                    entity.setOtherUserId(chatDTO.getFromUserId());
                } else if (userId == chatDTO.getFromUserId()) {
                    entity.setDirection(2);
                    entity.setOtherUserId(chatDTO.getToUserId());
                }
                entity.setGmtCreate(chatDTO.getGmtCreate().getTime());
                entity.setGmtModified(chatDTO.getGmtModified().getTime());
                entity.setStatus(chatDTO.getStatus());
                entity.setType(chatDTO.getType());
                // Passing the same db keeps each write inside the open transaction.
                insertOrUpdateSession(db, entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Single-message form with no transaction of its own. It returns the private method's result.
     */
    @Override
    public long insertOrUpdateSession(ChatEntity msg) {
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        long result = insertOrUpdateSession(db, msg);
        return result;
    }

    /**
     * Returns the number of rows updated on the update path, or the new row id on the insert path,
     * where SQLiteDatabase.insert gives -1 on failure.
     */
    private long insertOrUpdateSession(SQLiteDatabase db, ChatEntity msg) {
        long dbid = 0;
        int oldcnt = 0;
        // Only the first matching row is used. When no row matches, dbid stays 0, and that selects
        // the insert path below.
        Cursor c = db.query("chat_session",
                new String[]{"dbid", "newcnt"}, "user_id=? and other_uid=?", new String[]{"" + msg.getUserId(), "" + msg.getOtherUserId()}, null, null, null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                dbid = c.getLong(0);
                oldcnt = c.getInt(1);
            }
            c.close();
        }

        ContentValues values = new ContentValues();
        values.put("user_id", msg.getUserId());
        values.put("other_uid", msg.getOtherUserId());
        // Type 1 stores the message text, while types 2 and 3 store a fixed label. Other types put
        // no last_msg, so an update keeps the old preview and an insert leaves the column at its
        // default.
        switch (msg.getType()) {
            case 1:
                values.put("last_msg", msg.getContent());
                break;
            case 2:
                values.put("last_msg", "图片信息");
                break;
            case 3:
                values.put("last_msg", "语音信息");
                break;
        }
        values.put("gmt_time", msg.getGmtCreate());
        values.put("direction", msg.getDirection());
        long result;
        if (dbid > 0) {
            // Only received messages raise the counter, so oldcnt 3 becomes 4. Sent messages leave
            // newcnt out of values, so the stored count is unchanged.
            if (msg.getDirection() == 1) {
                values.put("newcnt", (oldcnt + 1));
            }
            result = db.update("chat_session", values, "dbid=" + dbid, null);
        } else {
            // A new session starts at 1 unread for a received message and at 0 for a sent one.
            if (msg.getDirection() == 1) {
                values.put("newcnt", 1);
            } else {
                values.put("newcnt", 0);
            }
            result = db.insert("chat_session", "dbid", values);
        }
        return result;
    }

    /**
     * Returns every session row of the current user, with no ordering set on the query.
     */
    @Override
    public List<ChatSessionEntity> queryAll() {
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        AndroidQuery query = new AndroidQuery(
                new WhereUnit("user_id", "" + userinfo.getUserId()));
        List<ChatSessionEntity> entities = LocalDbManager.getInstance().querySingleTable(query, ChatSessionEntity.class);
        return entities;
    }

    @Override
    public boolean updateOtherUserInfo(long otherId, String name, String img) {
        long userId = UserManager.getInstance().getUserId();
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("head_icon", img);
        int cnt = db.update("chat_session", values, "user_id=? and other_uid=?", new String[]{"" + userId, "" + otherId});
        return cnt > 0;
    }

    /**
     * Deletes only the session summary row; this method does not touch the chat table.
     */
    @Override
    public boolean deleteSession(long otherId) {
        long userId = UserManager.getInstance().getUserId();
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        int cnt = db.delete("chat_session", "user_id=? and other_uid=?", new String[]{"" + userId, "" + otherId});
        return cnt > 0;
    }

    /**
     * Clears the unread counter for the pair and, if no row exists, inserts one. Returns false
     * only when that insert fails.
     */
    @Override
    public boolean startSession(long otherId) {
        boolean result = true;
        long userId = UserManager.getInstance().getUserId();
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("newcnt", 0);
        int cnt = db.update("chat_session", values, "user_id=? and other_uid=?", new String[]{"" + userId, "" + otherId});
        if (cnt == 0) {
            // The values already hold newcnt 0, so the new row starts with a zero count, a
            // generated name built from otherId, and no last message.
            values.put("user_id", userId);
            values.put("other_uid", otherId);
            values.put("name", "用户" + otherId);
            long rid = db.insert("chat_session", "dbid", values);
            if (rid <= 0) result = false;
        }
        return result;
    }

    /**
     * Same update as startSession but with no insert fallback, so it returns false when the pair
     * has no row.
     */
    @Override
    public boolean resetCounter(long otherId) {
        long userId = UserManager.getInstance().getUserId();
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("newcnt", 0);
        int cnt = db.update("chat_session", values, "user_id=? and other_uid=?", new String[]{"" + userId, "" + otherId});
        return cnt > 0;
    }

    /**
     * An aggregate query yields one row, so moveToFirst normally succeeds. The result is the total
     * unread count across all of the current user's sessions.
     */
    @Override
    public int getNewMsgCount() {
        int result = 0;
        SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
        UserInfo userinfo = UserManager.getInstance().getUserInfo();
        String sql = "select sum(newcnt) from chat_session where user_id=" + userinfo.getUserId();
        Cursor c = db.rawQuery(sql, null);
        if (c != null && c.moveToFirst()) {
            result = c.getInt(0);
        }
        // The cursor is closed whether or not moveToFirst succeeded.
        if (c != null) {
            c.close();
        }
        return result;
    }
}
