/*
 * Implements NoteRepository by passing each call to the shared NoteManager, adding only small
 * argument choices along the way. A missing or non-positive book id widens the sync to all notes.
 * The total count and the content search pass no target type. The tag search uses a separate
 * manager query. The tag list is read for the user id that UserManager reports.
 */
package com.valrevio.zzm.note;

import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.user.UserManager;

import java.util.List;

/**
 * NoteRepository on the NoteManager's store.
 */
public class NoteRepositoryImpl implements NoteRepository {

    private final NoteManager noteManager = NoteManager.getInstance();

    @Override
    public void syncNoteWithServer(Long bookId, NoteSyncCallback callback) {
        // A book id of 0 or below, like a null one, becomes null, so the manager syncs all of the
        // user's notes instead of looking for a book with that id.
        noteManager.pullAndPushNoteFromServer(bookId != null && bookId > 0 ? bookId : null, callback);
    }

    @Override
    public long queryNoteCountByBookId(Long userId, Long bookId, Integer targetType) {
        return noteManager.queryNoteCount(userId, bookId, targetType);
    }

    @Override
    public Long queryNoteTotalCountByBookId(Long userId, Long bookId) {
        // A null target type makes the manager count notes of every type for the book.
        return noteManager.queryNoteCount(userId, bookId, null);
    }

    @Override
    public List<String> queryAllTags() {
        // The user id comes from UserManager, not from the caller, unlike the other queries.
        return noteManager.queryAllTags(UserManager.getInstance().getUserId());
    }

    @Override
    public List<UserNote> queryNoteByContent(int order, String keyWord, Long userId, Long bookId) {
        return noteManager.queryNotes(order, userId, bookId, null, keyWord);
    }

    @Override
    public List<UserNote> queryNoteByTag(int order, String keyWord, Long userId, Long bookId) {
        return noteManager.queryNotesByTag(order, userId, bookId, keyWord);
    }

    @Override
    public List<UserNote> queryNotes(int order, Long userId, Long bookId, Integer targetType) {
        return noteManager.queryNotes(order, userId, bookId, targetType, null);
    }

    @Override
    public UserNote queryNoteByLocalId(Long localId) {
        return noteManager.queryNoteByLocalId(localId);
    }
}
