/*
 * A NoteListFragment for video notes, always ordered by time, with its order setting stored under
 * "video_order_type" and a two-entry order menu.
 */
package com.valrevio.zzm.note;

import com.yt.ytdeep.client.dto.UserNoteDTO;

/**
 * The video notes as one list, newest first (video order 1).
 */
public class SimpleVideoNoteFragment extends NoteListFragment {

    static final String[] ORDER_MENU = {"按时间排序", "按视频排序"};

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
        return NoteManager.ORDER_TIME;
    }

    @Override
    public String[] getOrderMenu() {
        // A clone is returned, so callers cannot change the shared static array.
        return ORDER_MENU.clone();
    }

    @Override
    protected void removeFromHost(NoteListActivity host) {
        host.removeVideoNoteFragment();
    }
}
