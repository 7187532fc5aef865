package com.valrevio.zzm.note;

import com.valrevio.kdtk.ormlite.UserNote;

import java.util.List;

/**
 * The note screens' access to the user's notes on the device. The queries read the local
 * database and run on the caller's thread (the screens call them off the main one).
 */
public interface NoteRepository {

    /**
     * Sends the book's changed notes to the server and takes in the server's changes (bookId null:
     * all the user's notes).
     */
    void syncNoteWithServer(Long bookId, NoteSyncCallback callback);

    long queryNoteCountByBookId(Long userId, Long bookId, Integer targetType);

    Long queryNoteTotalCountByBookId(Long userId, Long bookId);

    /**
     * The tags the signed-in user has used.
     */
    List<String> queryAllTags();

    /**
     * Notes of the book whose text holds the keyword; order 1 newest first, 2 by page.
     */
    List<UserNote> queryNoteByContent(int order, String keyWord, Long userId, Long bookId);

    /**
     * Notes of the book with a tag holding the keyword; order as queryNoteByContent.
     */
    List<UserNote> queryNoteByTag(int order, String keyWord, Long userId, Long bookId);

    /**
     * Notes of the book on the target type; order as queryNoteByContent, and for video notes 2
     * groups them by video.
     */
    List<UserNote> queryNotes(int order, Long userId, Long bookId, Integer targetType);

    /**
     * The note with its tags; null when there is none.
     */
    UserNote queryNoteByLocalId(Long localId);
}
