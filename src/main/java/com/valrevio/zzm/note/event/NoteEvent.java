package com.valrevio.zzm.note.event;

/**
 * A change of one of the user's notes: type TYPE_ADD (a new note), TYPE_UPDATE (a note changed),
 * TYPE_DELETE (a note removed) or TYPE_SYNC (a note came from the server); localId is the note's
 * local id, targetType what the note is on (UserNoteDTO target types).
 */
public class NoteEvent {

    public static final int TYPE_ADD = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;
    public static final int TYPE_SYNC = 6;

    private final int type;
    private final Long localId;
    private final Long bookId;
    private Integer targetType;

    public NoteEvent(int type, Long localId, Long bookId) {
        this.type = type;
        this.localId = localId;
        this.bookId = bookId;
    }

    public NoteEvent(int type, Long localId, Long bookId, Integer targetType) {
        this(type, localId, bookId);
        this.targetType = targetType;
    }

    public int getType() {
        return type;
    }

    public Long getLocalId() {
        return localId;
    }

    public Long getBookId() {
        return bookId;
    }

    /**
     * 0 when not known.
     */
    public int getTargetType() {
        return targetType == null ? 0 : targetType;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }
}
