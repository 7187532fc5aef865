/*
 * Stores the user's notes in a local database and moves changes between it and the server.
 * upsertNote, and the delete methods for notes the server knows, leave a pending row and call
 * push. push sends that row; on success it marks the row synced only if it was not changed
 * meanwhile, or removes it if it was a deletion. pullAndPushNoteFromServer works the other way: it
 * calls syncList, then takeIn merges and saves the new sync time, then pushPending sends every
 * pending row and calls back once all have answered. Reads share visibleNotes and sort, and load
 * tags from NoteTag rows. Stores, reads and the merge take the instance lock.
 */
package com.valrevio.zzm.note;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.ralriro.entity.BaseType;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.NoteTag;
import com.valrevio.kdtk.ormlite.QueryCallback;
import com.valrevio.kdtk.ormlite.ResultCallback;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.ormlite.UserNoteSyncTime;
import com.valrevio.kdtk.sdk.service.NoteService;
import com.valrevio.kdtk.sdk.service.UserNoteService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.zzm.note.event.NoteEvent;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.yt.ytdeep.client.dto.UserNoteSyncDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The user's notes on the device and their synchronisation with the server. A note is written
 * locally first (sync status 0) and then sent; a deleted note that the server knows is kept, marked
 * deleted, until the server has deleted it too. The server's changes are taken in from the time of
 * the last synchronisation (UserNoteSyncTime), skipping notes with local changes still to send.
 * Tags are stored per note in NoteTag.
 */
public class NoteManager {

    private static final String TAG = "NoteManager";

    /**
     * A row is pending from any local write until the server accepts that exact version;
     * pushPending sends every pending row of the user.
     */
    public static final int SYNC_STATUS_PENDING = 0;
    public static final int SYNC_STATUS_SYNCED = 1;

    /** order: newest first */
    public static final int ORDER_TIME = 1;
    /** order: by page (book notes) or by video (video notes) */
    public static final int ORDER_PAGE = 2;

    private static NoteManager instance;

    /**
     * Carries the callbacks of deleteNote and queryAllTags, and the pushes of deleteNotes, to the
     * main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so deleteNote and queryAllTags requests run one after another in the order
     * given.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private DefaultOrmliteDbHelper dbHelper;

    private NoteManager() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized NoteManager getInstance() {
        if (instance == null) {
            instance = new NoteManager();
        }
        return instance;
    }

    // ----- writing -----

    /**
     * Stores the note (new or changed) with its tags, then sends it to the server. A new note gets
     * its local id here.
     */
    public void upsertNote(UserNote note) {
        // gmtModified always grows, even within one millisecond: a stored 1000 with now at 1000
        // gives 1001. push compares this value to see whether the note changed while an earlier
        // send was on its way.
        long now = new Date().getTime();
        if (note.getGmtCreate() == null) {
            note.setGmtCreate(now);
        }
        note.setGmtModified(note.getGmtModified() == null ? now : Math.max(now, note.getGmtModified() + 1));
        // Status, user and create time are filled in only when missing; any values the caller set
        // are kept.
        if (note.getStatus() == null) {
            note.setStatus(UserNoteDTO.USERNOTE_STATUS_NORMAL);
        }
        if (note.getUserId() == null) {
            note.setUserId(UserManager.getInstance().getUserId());
        }
        // Set to pending before storing, so a push that fails or never answers is retried by the
        // next pushPending.
        note.setSyncStatus(SYNC_STATUS_PENDING);
        try {
            // If the store fails, push is skipped, so nothing is sent that the device does not
            // hold.
            store(note);
        } catch (SQLException e) {
            Logger.e(TAG, "note not stored", e);
            return;
        }
        push(note, null);
    }

    private synchronized void store(UserNote note) throws SQLException {
        // saveTags needs the note's local id, so it runs after the row is written.
        noteDao().createOrUpdate(note);
        saveTags(note);
    }

    /**
     * Deletes the note; the callback hears on the main thread whether it went.
     */
    public void deleteNote(final Long localId, final QueryCallback<Boolean> callback) {
        // The database work runs on the executor, and the push and the callback run on the main
        // thread afterwards.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean deleted = false;
                UserNote note = null;
                try {
                    note = noteDao().queryForId(localId);
                    if (note != null) {
                        deleteLocally(note);
                    }
                    // False both when no row has that id and when the database fails.
                    deleted = note != null;
                } catch (SQLException e) {
                    Logger.e(TAG, "note " + localId + " not deleted", e);
                }
                final boolean result = deleted;
                final UserNote gone = note;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a note with a server id is sent. A true result means gone is
                        // non-null, so the && guards getId.
                        if (result && gone.getId() != null) {
                            push(gone, null);
                        }
                        if (callback != null) {
                            callback.onQueryResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Deletes the notes at once (no server round trip waited for); the number deleted.
     */
    public int deleteNotes(List<Long> localIds) {
        // Runs on the caller's thread, and the lock is taken per note through deleteLocally. A
        // failing id is logged and the rest go on: ids 1, 2, 3 with 2 missing return 2.
        int deleted = 0;
        List<UserNote> toSend = new ArrayList<UserNote>();
        for (Long localId : localIds) {
            try {
                UserNote note = noteDao().queryForId(localId);
                if (note != null) {
                    deleteLocally(note);
                    deleted++;
                    if (note.getId() != null) {
                        toSend.add(note);
                    }
                }
            } catch (SQLException e) {
                Logger.e(TAG, "note " + localId + " not deleted", e);
            }
        }
        // Posted to the main thread only after all local deletes are done, with one push per note
        // the server knows.
        for (final UserNote note : toSend) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    push(note, null);
                }
            });
        }
        return deleted;
    }

    /**
     * A note the server knows is only marked deleted, to be sent; another goes at once.
     */
    private synchronized void deleteLocally(UserNote note) throws SQLException {
        // A note without a server id sends nothing, and its row and tags go now. Otherwise the row
        // stays, marked deleted and pending with a fresh modified time, and its tags remain until
        // push removes them after the server's success.
        if (note.getId() == null) {
            noteDao().deleteById(note.getLocalId());
            deleteTags(note.getLocalId());
        } else {
            note.setStatus(UserNoteDTO.USERNOTE_STATUS_DELETED);
            note.setSyncStatus(SYNC_STATUS_PENDING);
            note.setGmtModified(new Date().getTime());
            noteDao().update(note);
        }
    }

    // ----- tags -----

    private void saveTags(UserNote note) throws SQLException {
        // Tags are replaced, not merged: the old rows go first, and a null list leaves the note
        // with none.
        deleteTags(note.getLocalId());
        if (note.getTags() == null) {
            return;
        }
        // Null or empty tags are skipped and the rest are trimmed, each kept once in first-seen
        // order, so " a" and "a" store one row.
        Set<String> unique = new LinkedHashSet<String>();
        for (String tag : note.getTags()) {
            if (!TextUtils.isEmpty(tag)) {
                unique.add(tag.trim());
            }
        }
        for (String tag : unique) {
            tagDao().create(new NoteTag(note.getUserId(), tag, note.getLocalId()));
        }
    }

    private void deleteTags(Long localId) throws SQLException {
        DeleteBuilder<NoteTag, Long> delete = tagDao().deleteBuilder();
        delete.where().eq("note_local_id", new SelectArg(localId));
        delete.delete();
    }

    private void loadTags(UserNote note) throws SQLException {
        List<String> tags = new ArrayList<String>();
        QueryBuilder<NoteTag, Long> query = tagDao().queryBuilder();
        query.where().eq("note_local_id", new SelectArg(note.getLocalId()));
        // Sorted by tag row id; setTags replaces whatever list the note carried.
        query.orderBy("id", true);
        for (NoteTag tag : query.query()) {
            tags.add(tag.getTag());
        }
        note.setTags(tags);
    }

    /**
     * The tags the user has used, on the main thread.
     */
    public void queryAllTags(final Long userId, final ResultCallback<List<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Calls the synchronous overload on the executor, and that overload takes the
                // instance lock itself.
                final List<String> tags = queryAllTags(userId);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onQueryResult(tags);
                        }
                    }
                });
            }
        });
    }

    /**
     * The tags the user has used on notes not deleted, most used first.
     */
    public synchronized List<String> queryAllTags(Long userId) {
        List<String> tags = new ArrayList<String>();
        try {
            QueryBuilder<NoteTag, Long> query = tagDao().queryBuilder();
            query.where().eq("user_id", new SelectArg(userId));
            final java.util.Map<String, Integer> uses = new java.util.LinkedHashMap<String, Integer>();
            for (NoteTag tag : query.query()) {
                // Each tag row looks up its note, and tags of missing or deleted notes are not
                // counted. Tag x on notes 1 and 2, and tag y on note 3 and on a deleted note, give
                // x 2 and y 1.
                UserNote note = tag.getNoteLocalId() == null ? null : noteDao().queryForId(tag.getNoteLocalId());
                if (note == null || UserNoteDTO.USERNOTE_STATUS_DELETED.equals(note.getStatus())) {
                    continue;
                }
                Integer count = uses.get(tag.getTag());
                uses.put(tag.getTag(), count == null ? 1 : count + 1);
            }
            tags.addAll(uses.keySet());
            // Collections.sort is stable, so tags with equal counts keep the order in which the
            // query first met them.
            java.util.Collections.sort(tags, new java.util.Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return uses.get(b) - uses.get(a);
                }
            });
        } catch (SQLException e) {
            Logger.e(TAG, "tags not read", e);
        }
        return tags;
    }

    // ----- reading -----

    /**
     * The note with its tags; null when there is none (or it is deleted).
     */
    public synchronized UserNote queryNoteByLocalId(Long localId) {
        // Returns null for a null id, a missing row, a deleted note or a database error.
        if (localId == null) {
            return null;
        }
        try {
            UserNote note = noteDao().queryForId(localId);
            if (note == null || UserNoteDTO.USERNOTE_STATUS_DELETED.equals(note.getStatus())) {
                return null;
            }
            loadTags(note);
            return note;
        } catch (SQLException e) {
            Logger.e(TAG, "note " + localId + " not read", e);
            return null;
        }
    }

    /**
     * The user's notes of the book (bookId null, 0 or negative: all books) on the target type (null:
     * all), not deleted, with their tags; keyWord (when given) must be in the text.
     */
    public synchronized List<UserNote> queryNotes(int order, Long userId, Long bookId, Integer targetType, String keyWord) {
        try {
            QueryBuilder<UserNote, Long> query = noteDao().queryBuilder();
            Where<UserNote, Long> where = query.where();
            // The keyword clause joins the shared ones, so the count passed to and includes it.
            int clauses = visibleNotes(where, userId, bookId, targetType);
            // The keyword is wrapped in % on both sides and bound as an argument, so it matches
            // anywhere in the text.
            if (!TextUtils.isEmpty(keyWord)) {
                where.like("txtcontent", new SelectArg("%" + keyWord + "%"));
                clauses++;
            }
            where.and(clauses);
            sort(query, order, targetType);
            List<UserNote> notes = query.query();
            for (UserNote note : notes) {
                loadTags(note);
            }
            return notes;
        } catch (SQLException e) {
            Logger.e(TAG, "notes not read", e);
            // Errors give an empty list, never null.
            return new ArrayList<UserNote>();
        }
    }

    /**
     * As queryNotes, the notes with a tag that holds the keyword.
     */
    public synchronized List<UserNote> queryNotesByTag(int order, Long userId, Long bookId, String keyWord) {
        // Works in two steps. The user's tag rows whose tag holds the keyword give local ids, and
        // those notes then pass the same visibility filter. A null keyword matches every tag, and
        // no target type is applied.
        List<UserNote> found = new ArrayList<UserNote>();
        try {
            QueryBuilder<NoteTag, Long> tagQuery = tagDao().queryBuilder();
            Where<NoteTag, Long> tagWhere = tagQuery.where();
            tagWhere.and(tagWhere.eq("user_id", new SelectArg(userId)),
                    tagWhere.like("tag", new SelectArg("%" + (keyWord == null ? "" : keyWord) + "%")));
            Set<Long> localIds = new LinkedHashSet<Long>();
            for (NoteTag tag : tagQuery.query()) {
                if (tag.getNoteLocalId() != null) {
                    localIds.add(tag.getNoteLocalId());
                }
            }
            // No match returns here, so the query never gets an empty IN list.
            if (localIds.isEmpty()) {
                return found;
            }
            QueryBuilder<UserNote, Long> query = noteDao().queryBuilder();
            Where<UserNote, Long> where = query.where();
            int clauses = visibleNotes(where, userId, bookId, null);
            // One bound argument per id; the IN clause is the one extra counted in clauses + 1.
            List<SelectArg> idArgs = new ArrayList<SelectArg>();
            for (Long localId : localIds) {
                idArgs.add(new SelectArg(localId));
            }
            where.in("local_id", idArgs);
            where.and(clauses + 1);
            sort(query, order, null);
            found = query.query();
            for (UserNote note : found) {
                loadTags(note);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "notes by tag not read", e);
        }
        // An error gives the empty list, or the notes already read if it came while their tags
        // were loading.
        return found;
    }

    public synchronized long queryNoteCount(Long userId, Long bookId, Integer targetType) {
        try {
            QueryBuilder<UserNote, Long> query = noteDao().queryBuilder();
            // Only the shared filter, joined by its own clause count.
            Where<UserNote, Long> where = query.where();
            where.and(visibleNotes(where, userId, bookId, targetType));
            return query.countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "notes not counted", e);
            return 0;
        }
    }

    /**
     * The user's notes on a video (resId) of the book; pcrId, when given, is the section the video
     * is in (notes without a section count too).
     */
    public synchronized long queryVideoNoteCountByBookId(Long userId, Long bookId, Long pcrId, Long resId, Integer targetType) {
        try {
            QueryBuilder<UserNote, Long> query = noteDao().queryBuilder();
            Where<UserNote, Long> where = query.where();
            // Example: a user, a book, no type and pcrId 5 give user, book, status, target and
            // section clauses, 5 in all. A note with no section, or with section 5, counts.
            int clauses = visibleNotes(where, userId, bookId, targetType);
            where.eq("target_id", new SelectArg(resId));
            clauses++;
            if (pcrId != null) {
                where.or(where.isNull("section_id"), where.eq("section_id", new SelectArg(pcrId)));
                clauses++;
            }
            where.and(clauses);
            return query.countOf();
        } catch (SQLException e) {
            Logger.e(TAG, "video notes not counted", e);
            return 0;
        }
    }

    /**
     * Adds the clauses picking the user's notes not deleted (of the book and type when given);
     * returns how many, for the caller to join them with its own by where.and(n).
     */
    private static int visibleNotes(Where<UserNote, Long> where, Long userId, Long bookId, Integer targetType)
            throws SQLException {
        int clauses = 0;
        // A null user matches rows that have no user.
        if (userId == null) { where.isNull("user_id"); } else { where.eq("user_id", new SelectArg(userId)); }
        clauses++;
        // A bookId of 0 or less adds no clause, so notes of every book match.
        if (bookId != null && bookId > 0) {
            where.eq("book_id", new SelectArg(bookId));
            clauses++;
        }
        if (targetType != null) {
            where.eq("target_type", new SelectArg(targetType));
            clauses++;
        }
        where.or(where.isNull("status"), where.ne("status", new SelectArg(UserNoteDTO.USERNOTE_STATUS_DELETED)));
        // A row with no status is visible, and the or counts as one clause. Example: user 5, book
        // 0 and no type give the user and status clauses, 2 in all.
        clauses++;
        // Callers add their own clauses after these and pass the total to where.and, which joins
        // that many of the latest clauses.
        return clauses;
    }

    private static void sort(QueryBuilder<UserNote, Long> query, int order, Integer targetType) {
        // ORDER_PAGE sorts first by video for video notes and by page for the rest. Every order
        // then puts the newest modified first, and for equal times the higher local id first.
        if (order == ORDER_PAGE) {
            if (UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO.equals(targetType)) {
                query.orderBy("target_id", true);
            } else {
                query.orderBy("page_no", true);
            }
        }
        query.orderBy("gmt_modified", false);
        query.orderBy("local_id", false);
    }

    // ----- synchronisation -----

    /**
     * Forgets when the user's notes were last synchronised, so the next pull takes all of them.
     */
    public void clearUserNoteSyncTime() {
        try {
            // The sync time row is keyed by user id.
            syncTimeDao().deleteById(UserManager.getInstance().getUserId());
        } catch (SQLException e) {
            Logger.e(TAG, "sync time not cleared", e);
        }
    }

    /**
     * Takes in the server's changes to the user's notes (of the book; null: all), then sends the
     * local ones. The callback hears on the main thread when both are done.
     */
    public void pullAndPushNoteFromServer(final Long bookId, final NoteSyncCallback callback) {
        // The sync time is read on the calling thread; an error or a missing row sends null, as
        // after clearUserNoteSyncTime.
        final Long userId = UserManager.getInstance().getUserId();
        Long lastSyncTime = null;
        try {
            UserNoteSyncTime syncTime = syncTimeDao().queryForId(userId);
            lastSyncTime = syncTime == null ? null : syncTime.getSyncTime();
        } catch (SQLException e) {
            Logger.e(TAG, "sync time not read", e);
        }
        UserNoteService service = BeanManager.getBean(UserNoteService.class);
        service.syncList(bookId, lastSyncTime, new INetDataHandler<UserNoteSyncDTO>() {
            @Override
            public void bizSuccess(UserNoteSyncDTO sync) {
                // The events go out after the merge is stored, one per changed local note.
                for (NoteEvent event : takeIn(userId, sync)) {
                    EventBus.postEvent(event);
                }
                pushPending(userId, bookId, callback);
            }

            @Override
            public boolean bizFail(RPCResult<UserNoteSyncDTO> result, NetResponse<UserNoteSyncDTO> response) {
                // A failed pull still pushes the local changes, and the callback still comes once
                // those pushes are answered.
                pushPending(userId, bookId, callback);
                return true;
            }
        });
    }

    /**
     * Merges the server's notes; the events telling of the local notes that changed (TYPE_SYNC for
     * one taken in, TYPE_DELETE for one the server deleted).
     */
    private synchronized List<NoteEvent> takeIn(Long userId, UserNoteSyncDTO sync) {
        List<NoteEvent> changed = new ArrayList<NoteEvent>();
        if (sync == null) {
            return changed;
        }
        try {
            if (sync.getNotes() != null) {
                for (UserNoteDTO dto : sync.getNotes()) {
                    if (dto.getId() == null) {
                        continue;
                    }
                    // Server notes are matched to local rows by server id, not by local id.
                    List<UserNote> locals = noteDao().queryForEq("id", new SelectArg(dto.getId()));
                    UserNote local = locals.isEmpty() ? null : locals.get(0);
                    // The server copy is not merged, and the row stays pending for pushPending,
                    // which runs after this merge.
                    if (local != null && local.getSyncStatus() == SYNC_STATUS_PENDING) {
                        // local changes still to send win
                        continue;
                    }
                    // A server deletion removes the row and its tags at once, with no push; with
                    // no local row it is ignored.
                    if (UserNoteDTO.USERNOTE_STATUS_DELETED.equals(dto.getStatus())) {
                        if (local != null) {
                            noteDao().deleteById(local.getLocalId());
                            deleteTags(local.getLocalId());
                            changed.add(new NoteEvent(NoteEvent.TYPE_DELETE, local.getLocalId(), local.getBookId(),
                                    local.getTargetType()));
                        }
                        continue;
                    }
                    UserNote merged = UserNote.fromUserNoteDto(dto);
                    if (merged.getUserId() == null) {
                        merged.setUserId(userId);
                    }
                    // Keeping the local id makes store update the existing row instead of adding a
                    // new one.
                    if (local != null) {
                        merged.setLocalId(local.getLocalId());
                    }
                    // Marked synced, so pushPending does not send this row back.
                    merged.setSyncStatus(SYNC_STATUS_SYNCED);
                    store(merged);
                    changed.add(new NoteEvent(NoteEvent.TYPE_SYNC, merged.getLocalId(), merged.getBookId(),
                            merged.getTargetType()));
                }
            }
            // Written only after every note is merged. An exception skips it, so the next pull
            // asks again from the old time.
            if (sync.getSyncTime() != null) {
                UserNoteSyncTime syncTime = new UserNoteSyncTime();
                syncTime.setUserId(userId);
                syncTime.setSyncTime(sync.getSyncTime());
                syncTimeDao().createOrUpdate(syncTime);
            }
        } catch (SQLException e) {
            Logger.e(TAG, "server notes not taken in", e);
        }
        return changed;
    }

    private void pushPending(Long userId, Long bookId, final NoteSyncCallback callback) {
        List<UserNote> pending = new ArrayList<UserNote>();
        try {
            // Only the read of pending rows holds the lock; the sends run outside it.
            synchronized (this) {
                QueryBuilder<UserNote, Long> query = noteDao().queryBuilder();
                Where<UserNote, Long> where = query.where();
                // Starts at 2 for user and sync status. There is no status filter, so rows marked
                // deleted and pending are included and go out as deletes.
                int clauses = 2;
                where.eq("user_id", new SelectArg(userId));
                where.eq("sync_status", new SelectArg(SYNC_STATUS_PENDING));
                // Unlike visibleNotes, only a null book widens the search to all books.
                if (bookId != null) {
                    where.eq("book_id", new SelectArg(bookId));
                    clauses++;
                }
                where.and(clauses);
                pending = query.query();
                for (UserNote note : pending) {
                    loadTags(note);
                }
            }
        } catch (SQLException e) {
            Logger.e(TAG, "pending notes not read", e);
        }
        // With nothing to send, the callback runs at once on this thread.
        if (pending.isEmpty()) {
            if (callback != null) {
                callback.onNoteSyncResultCallback();
            }
            return;
        }
        // An array so the inner Runnable can count down. Every answer, success or failure, calls
        // oneDone, and the callback runs when the last of n has answered.
        final int[] left = {pending.size()};
        Runnable oneDone = new Runnable() {
            @Override
            public void run() {
                if (--left[0] == 0 && callback != null) {
                    callback.onNoteSyncResultCallback();
                }
            }
        };
        for (UserNote note : pending) {
            push(note, oneDone);
        }
    }

    /**
     * Sends one note (or its deletion) to the server; done runs when the server answered.
     */
    private void push(final UserNote note, final Runnable done) {
        // A note marked deleted goes to the delete service by its server id. Success removes the
        // row and its tags locally, and failure leaves the row pending for the next push.
        if (UserNoteDTO.USERNOTE_STATUS_DELETED.equals(note.getStatus())) {
            NoteService service = BeanManager.getBean(NoteService.class);
            service.deleteById(note.getId(), new INetDataHandler<BaseType>() {
                @Override
                public void bizSuccess(BaseType result) {
                    synchronized (NoteManager.this) {
                        try {
                            noteDao().deleteById(note.getLocalId());
                            deleteTags(note.getLocalId());
                        } catch (SQLException e) {
                            Logger.e(TAG, "note " + note.getLocalId() + " not removed", e);
                        }
                    }
                    if (done != null) {
                        done.run();
                    }
                }

                @Override
                public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                    if (done != null) {
                        done.run();
                    }
                    return true;
                }
            });
            return;
        }
        UserNoteService service = BeanManager.getBean(UserNoteService.class);
        // The modified time at the moment of sending, or 0 when there is none.
        final long sentVersion = note.getGmtModified() == null ? 0 : note.getGmtModified();
        service.saveOrUpdate(UserNote.fromNote(note), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                synchronized (NoteManager.this) {
                    try {
                        UserNote stored = noteDao().queryForId(note.getLocalId());
                        if (stored != null) {
                            // A new note takes its server id from the result, read as a number; an
                            // unreadable one is logged and the row stays without an id.
                            if (stored.getId() == null && result != null && result.getResult() != null) {
                                try {
                                    stored.setId(Long.valueOf(result.getResult()));
                                } catch (NumberFormatException e) {
                                    Logger.w(TAG, "server id not readable: " + result.getResult());
                                }
                            }
                            // a change made while this one was on its way is still to send
                            long storedVersion = stored.getGmtModified() == null ? 0 : stored.getGmtModified();
                            // Example: 1001 was sent and the user saved again, giving 1002. The
                            // row stays pending and goes out on the next push.
                            if (storedVersion == sentVersion) {
                                stored.setSyncStatus(SYNC_STATUS_SYNCED);
                            }
                            noteDao().update(stored);
                        }
                    } catch (SQLException e) {
                        Logger.e(TAG, "note " + note.getLocalId() + " not marked sent", e);
                    }
                }
                if (done != null) {
                    done.run();
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // A failure changes nothing locally, so the row stays pending.
                if (done != null) {
                    done.run();
                }
                return true;
            }
        });
    }

    // ----- database -----

    private synchronized DefaultOrmliteDbHelper helper() {
        // Fetched lazily under the lock, so the helper is obtained only once.
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(AndroidBase.getBaseContext(), DefaultOrmliteDbHelper.class);
        }
        return dbHelper;
    }

    private Dao<UserNote, Long> noteDao() throws SQLException {
        return helper().getNoteDao();
    }

    private Dao<NoteTag, Long> tagDao() throws SQLException {
        return helper().getNoteTagDao();
    }

    private Dao<UserNoteSyncTime, Long> syncTimeDao() throws SQLException {
        return helper().getNoteSyncTimeDao();
    }
}
