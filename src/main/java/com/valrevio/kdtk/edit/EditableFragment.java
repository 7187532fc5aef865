package com.valrevio.kdtk.edit;

/**
 * A page whose list the user can edit: the screen's edit/cancel label toggles the editing, and
 * the bottom bar of the editing selects all rows or deletes the selected ones.
 */
public interface EditableFragment {

    /** Starts editing, or ends it. */
    void toggle();

    /** Selects all rows, or none when all are selected. */
    void onAllSelected();

    /** Deletes the selected rows. */
    void onDeleteClick();

    /**
     * Leaves editing without deleting anything, as when the screen turns to another page; a page
     * that keeps nothing while editing has nothing to undo.
     */
    default void reset() {
    }
}
