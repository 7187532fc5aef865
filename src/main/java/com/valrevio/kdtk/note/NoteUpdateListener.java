package com.valrevio.kdtk.note;

import com.valrevio.kdtk.circle.CircleEditData;

/**
 * A screen showing notes (NoteView): it hears that a note was written or changed, and lets the
 * note editing take the results the screen gets first.
 */
public interface NoteUpdateListener {

    void onNoteUpdated(CircleEditData data);

    void setActivityResultHandler(ActivityResultHandler handler);
}
