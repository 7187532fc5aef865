package com.valrevio.kdtk.note;

import com.yt.ytdeep.client.dto.UserNoteDTO;

/**
 * Hears a note loaded: the user's note on the target, or null when there is none.
 */
public interface NoteDataLoadListener {
    void onDataLoaded(UserNoteDTO userNoteDTO);
}
