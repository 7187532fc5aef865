/*
 * Supplies NoteListFragment with the video note target type, its order key, a fixed page order
 * with grouping switched on, and the host call that removes it.
 */
package com.valrevio.zzm.note;

import com.yt.ytdeep.client.dto.UserNoteDTO;

/**
 * The video notes grouped by video, each group newest first (video order 2).
 */
public class ComplexVideoNoteFragment extends NoteListFragment {

    @Override
    protected Integer getTargetType() {
        return UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO;
    }

    @Override
    protected String getOrderKey() {
        return "video_order_type";
    }

    @Override
    protected int getOrderType() {
        return NoteManager.ORDER_PAGE;
    }

    @Override
    protected boolean isGrouped() {
        return true;
    }

    @Override
    public String[] getOrderMenu() {
        // A copy, so a caller changing the returned array leaves the shared menu unchanged.
        return SimpleVideoNoteFragment.ORDER_MENU.clone();
    }

    @Override
    protected void removeFromHost(NoteListActivity host) {
        host.removeVideoNoteFragment();
    }
}
