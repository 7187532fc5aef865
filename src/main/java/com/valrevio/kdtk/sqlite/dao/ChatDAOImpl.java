/*
 * Turns chat messages into ChatEntity rows stored per local user through LocalDbManager, and pages
 * through one conversation by message id. Incoming ChatDTO objects are converted with a direction
 * and an other-party id, chosen by which side of the message the local user is on. Single and
 * batch inserts key each row on user_id plus id, so saveOrUpdate replaces a copy that is already
 * stored. forwardQuery and backwardQuery both return newest-first pages bounded by an id cursor.
 * updateMessage rewrites id and status on a row found by dbid.
 */
package com.valrevio.kdtk.sqlite.dao;

import android.database.sqlite.SQLiteDatabase;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.base.sqlite.LocalDbManager;
import com.valrevio.base.sqlite.entity.AndroidQuery;
import com.valrevio.base.sqlite.entity.ITableEntity;
import com.valrevio.base.sqlite.entity.WhereUnit;
import com.valrevio.kdtk.sqlite.entity.ChatEntity;

import java.util.ArrayList;
import java.util.List;

@SingleBean
public class ChatDAOImpl implements ChatDAO {

    private final String TAG = "ChatDAOImpl";

    /**
     * Passes the entity to saveOrUpdate with no filter and returns its result, or 0 if it throws.
     */
    @Override
    public long insertMessage(ChatEntity entity) {
        long result = 0;
        try {
            result = LocalDbManager.getInstance().saveOrUpdate(entity);
        } catch (Exception e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts one DTO and upserts it by user_id and id. Returns false when saveOrUpdate returns
     * zero or less, or when it throws.
     */
    @Override
    public boolean insertMessage(Long userId, ChatDTO chatDTO) {
        boolean result = true;
        AndroidQuery query = new AndroidQuery(
                new WhereUnit("user_id", "" + userId),
                new WhereUnit("id", "" + chatDTO.getId()));
        ChatEntity entity = new ChatEntity();
        entity.setId(chatDTO.getId());
        entity.setUserId(userId);
        entity.setContent(chatDTO.getContent());
        // direction: 1 = received, 2 = sent
        if (userId.equals(chatDTO.getFromUserId())) {
            // The sender check runs first, so a message from the user to themselves counts as sent
            // (2). If userId matches neither side, direction and otherUserId are never set.
            entity.setDirection(2);
            entity.setOtherUserId(chatDTO.getToUserId());
        } else if (userId.equals(chatDTO.getToUserId())) {
            entity.setDirection(1);
            entity.setOtherUserId(chatDTO.getFromUserId());
        }
        // Date fields are stored as epoch milliseconds, and every message must carry both dates.
        entity.setGmtCreate(chatDTO.getGmtCreate().getTime());
        entity.setGmtModified(chatDTO.getGmtModified().getTime());
        entity.setStatus(chatDTO.getStatus());
        entity.setType(chatDTO.getType());
        try {
            long ret = LocalDbManager.getInstance().saveOrUpdate(entity, query);
            if (ret <= 0) {
                result = false;
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds two parallel lists in which query i locates entity i, and hands both to saveOrUpdates
     * in one call. An empty message list passes two empty lists.
     */
    @Override
    public boolean insertMessages(Long userId, List<ChatDTO> messages) {
        boolean result = true;
        List<ITableEntity> entitys = new ArrayList<ITableEntity>();
        List<AndroidQuery> querys = new ArrayList<AndroidQuery>();
        for(ChatDTO chatDTO : messages){
            AndroidQuery query = new AndroidQuery(
                    new WhereUnit("user_id", "" + userId),
                    new WhereUnit("id", "" + chatDTO.getId())
            );
            ChatEntity entity = new ChatEntity();
            entity.setId(chatDTO.getId());
            entity.setUserId(userId);
            entity.setContent(chatDTO.getContent());
            // Here the recipient check comes first, unlike the single insert, so a message to
            // oneself is stored as received (1).
            if (userId.equals(chatDTO.getToUserId())) {
                entity.setDirection(1);
                entity.setOtherUserId(chatDTO.getFromUserId());
            } else if (userId.equals(chatDTO.getFromUserId())) {
                entity.setDirection(2);
                entity.setOtherUserId(chatDTO.getToUserId());
            }
            entity.setGmtCreate(chatDTO.getGmtCreate().getTime());
            entity.setGmtModified(chatDTO.getGmtModified().getTime());
            entity.setStatus(chatDTO.getStatus());
            entity.setType(chatDTO.getType());
            entitys.add(entity);
            querys.add(query);
        }
        try {
            result = LocalDbManager.getInstance().saveOrUpdates(entitys, querys);
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns messages newer than maxId, sorted by id descending, limited to one page of count
     * rows. For example, with maxId 100, count 20 and ids up to 150, the page holds 150 down to
     * 131, the newest twenty above the cursor.
     */
    @Override
    public List<ChatEntity> forwardQuery(Long userId, Long otherId, long maxId, int count) {
        AndroidQuery query = new AndroidQuery(
                new WhereUnit("user_id", "" + userId),
                new WhereUnit("other_user_id", "" + otherId));
        // A negative maxId drops the lower bound, so the page is simply the latest count messages.
        if (maxId >= 0) {
            query.addWhereUnit(new WhereUnit("id", ">", "" + maxId));
        }
        query.setOrderByStr(" order by id desc");
        query.setPageNo(1);
        query.setPageSize(count);
        List<ChatEntity> entities = LocalDbManager.getInstance().querySingleTable(query, ChatEntity.class);
        return entities;
    }

    /**
     * Returns up to count messages older than minId, newest first, which makes it the next page
     * back when minId is the smallest id already shown.
     */
    @Override
    public List<ChatEntity> backwardQuery(Long userId, Long otherId, long minId, int count) {
        AndroidQuery query = new AndroidQuery(
                new WhereUnit("user_id", "" + userId),
                new WhereUnit("other_user_id", "" + otherId));
        // A negative minId drops the upper bound and returns the latest messages.
        if (minId >= 0) {
            query.addWhereUnit(new WhereUnit("id", "<", "" + minId));
        }
        query.setOrderByStr(" order by id desc");
        query.setPageNo(1);
        query.setPageSize(count);
        List<ChatEntity> entities = LocalDbManager.getInstance().querySingleTable(query, ChatEntity.class);
        return entities;
    }

    /**
     * Replaces the id and status of the row with local key dbid in the chat table. The values are
     * appended directly into the SQL text, and the method returns false only if execution throws.
     */
    @Override
    public boolean updateMessage(Long dbid, Long idmsg, Integer status) {
        boolean result = true;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("update chat set id=").append(idmsg).append(",")
                    .append("status=").append(status)
                    .append(" where dbid=").append(dbid);
            String sql = sb.toString();
            SQLiteDatabase db = LocalDbManager.getInstance().getDbHelper().getWritableDatabase();
            db.execSQL(sql);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }
}
