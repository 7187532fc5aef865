/*
 * Supplies NoteListFragment with the book note target type, the key its chosen order is kept under
 * and how the host removes it.
 */
package com.valrevio.zzm.note;

import com.yt.ytdeep.client.dto.UserNoteDTO;

/**
 * The book notes page: newest first (order 1) or by page (order 2).
 */
public class BookNoteFragment extends NoteListFragment {

    @Override
    protected Integer getTargetType() {
        return UserNoteDTO.USERNOTE_TARGETTYPE_BOOK;
    }

    @Override
    protected String getOrderKey() {
        return "book_order_type";
    }

    @Override
    public String[] getOrderMenu() {
        // A new array each call, time first, then page.
        return new String[]{"按时间排序", "按页码排序"};
    }

    @Override
    protected void removeFromHost(NoteListActivity host) {
        host.removeBookNoteFragment();
    }
}
