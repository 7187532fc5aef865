/*
 * Shows a live's posts in a list and tracks which of them are checked in edit mode. The posts are
 * held in items in row order; when adding, posts whose id is already shown are skipped. The
 * selection is a set of ids, so it survives a reload of the same posts and is trimmed when posts
 * disappear. Selection changes made through onSelectionChanged redraw the list and hand the
 * listener the selected posts in list order. Posts without an id are shown but can never be
 * checked.
 */
package com.valrevio.zzm.live.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.ImageLoader2;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Posts of a live, one row each (who, when, what; for questions also their likes): the discussion
 * (type 0) or the questions (type 1). In edit mode each row has a check box; the checked posts are
 * the selection, and every change of it is told to the OnSelectChangedListener. Rows are told apart
 * by the post's id.
 */
public class LiveDiscussAdapter extends BaseAdapter {

    public static final int TYPE_DISCUSS = 0;
    /**
     * Question rows also show a like count; discussion rows hide it.
     */
    public static final int TYPE_QUESTION = 1;

    /**
     * Shows only the hour and minute of a post, without its date.
     */
    private static final String TIME_FORMAT = "HH:mm";

    public interface OnSelectChangedListener {
        void onSelectChanged(ArrayList<StatusesDTO> dtos);
    }

    private final Context context;
    private final int type;
    private final List<StatusesDTO> items = new ArrayList<StatusesDTO>();
    /**
     * Holds ids rather than objects, so a post that is reloaded as a new object stays checked.
     */
    private final Set<Long> selectedIds = new HashSet<Long>();
    private boolean edit;
    private OnSelectChangedListener selectListener;
    /**
     * When these are null, no post is marked, because userId.equals(null) is false.
     */
    private Long teacherId;
    private Long emceeId;

    public LiveDiscussAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener listener) {
        this.selectListener = listener;
    }

    /**
     * The live's teacher and host: their posts are marked as theirs.
     */
    public void setLiveIds(Long teacherId, Long emceeId) {
        this.teacherId = teacherId;
        this.emceeId = emceeId;
        notifyDataSetChanged();
    }

    // ---- the posts ----

    public void setData(List<StatusesDTO> data) {
        items.clear();
        addAll(data);
        // retainAll returns true only when a selected id is no longer shown. For example, with {5,
        // 7} selected and new data holding posts 5 and 9, the selection drops 7 and the listener
        // is told. Otherwise the list is only redrawn.
        if (selectedIds.retainAll(idsOf(items))) {
            onSelectionChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public void addItems(List<StatusesDTO> data) {
        // Behaves exactly like appendItems: new posts go at the end, skipping ids already shown.
        addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Newer posts, shown before the others.
     */
    public void addItemsAtTop(List<StatusesDTO> data) {
        // Null or empty data changes nothing and triggers no redraw.
        if (data == null || data.isEmpty()) {
            return;
        }
        Set<Long> shown = idsOf(items);
        List<StatusesDTO> fresh = new ArrayList<StatusesDTO>();
        for (StatusesDTO dto : data) {
            // Checked only against the posts already shown, not within the batch, and posts
            // without an id are always taken.
            if (dto != null && (dto.getId() == null || !shown.contains(dto.getId()))) {
                fresh.add(dto);
            }
        }
        // The new posts keep their given order at the head of the list.
        items.addAll(0, fresh);
        notifyDataSetChanged();
    }

    /**
     * Newer posts, shown after the others (a discussion reads oldest first).
     */
    public void appendItems(List<StatusesDTO> data) {
        addAll(data);
        notifyDataSetChanged();
    }

    private void addAll(List<StatusesDTO> data) {
        if (data == null) {
            return;
        }
        Set<Long> shown = idsOf(items);
        for (StatusesDTO dto : data) {
            // shown.add returns false for an id already present, including one seen earlier in the
            // same batch, so each id is added once.
            if (dto != null && (dto.getId() == null || shown.add(dto.getId()))) {
                items.add(dto);
            }
        }
    }

    public void removeItems(Collection<StatusesDTO> removed) {
        removeIds(idsOf(removed));
    }

    /**
     * Takes out the posts of these ids (also from the selection).
     */
    public void removeIds(Collection<Long> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // Walks backwards so that removing an element does not skip the one after it.
        for (int i = items.size() - 1; i >= 0; i--) {
            Long id = items.get(i).getId();
            if (id != null && ids.contains(id)) {
                items.remove(i);
            }
        }
        // The listener is told only when a selected id was actually removed; otherwise the list is
        // only redrawn.
        if (selectedIds.removeAll(ids)) {
            onSelectionChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public List<StatusesDTO> getItems() {
        // Returns the adapter's own list, so changes made through it appear only after the next
        // notifyDataSetChanged.
        return items;
    }

    private static Set<Long> idsOf(Collection<StatusesDTO> dtos) {
        Set<Long> ids = new HashSet<Long>();
        if (dtos != null) {
            for (StatusesDTO dto : dtos) {
                if (dto != null && dto.getId() != null) {
                    ids.add(dto.getId());
                }
            }
        }
        return ids;
    }

    // ---- editing ----

    public boolean isEdit() {
        return edit;
    }

    /**
     * Turning edit mode off clears the selection.
     */
    public void setIsEdit(boolean edit) {
        this.edit = edit;
        // Turning edit mode off with posts selected clears them and tells the listener; every
        // other case only redraws.
        if (!edit && !selectedIds.isEmpty()) {
            selectedIds.clear();
            onSelectionChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    public boolean isSelectAll() {
        // An empty list never counts as all selected.
        return !items.isEmpty() && selectedIds.containsAll(idsOf(items));
    }

    public void selectAll() {
        // Tells the listener even when nothing new was added to the selection.
        selectedIds.addAll(idsOf(items));
        onSelectionChanged();
    }

    public void cancelSelectAll() {
        selectedIds.clear();
        onSelectionChanged();
    }

    /**
     * The selected posts, in list order.
     */
    public ArrayList<StatusesDTO> getSelectItems() {
        ArrayList<StatusesDTO> selected = new ArrayList<StatusesDTO>();
        for (StatusesDTO dto : items) {
            if (dto.getId() != null && selectedIds.contains(dto.getId())) {
                selected.add(dto);
            }
        }
        return selected;
    }

    private void toggle(StatusesDTO dto) {
        if (dto.getId() == null) {
            return;
        }
        // remove returns false for an id that was not selected, and the id is then added, so each
        // call flips the post's state.
        if (!selectedIds.remove(dto.getId())) {
            selectedIds.add(dto.getId());
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        notifyDataSetChanged();
        if (selectListener != null) {
            selectListener.onSelectChanged(getSelectItems());
        }
    }

    // ---- BaseAdapter ----

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StatusesDTO getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = items.get(position).getId();
        // A post without an id uses its negated position, for example -3 at position 3.
        return id == null ? -position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_discuss, parent, false);
        }
        final StatusesDTO dto = items.get(position);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_time);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_content);
        TextView upvoteView = (TextView) convertView.findViewById(R.id.tv_upvote);
        TextView roleView = (TextView) convertView.findViewById(R.id.tv_role);

        checkBox.setVisibility(edit ? View.VISIBLE : View.GONE);
        checkBox.setChecked(dto.getId() != null && selectedIds.contains(dto.getId()));
        // The listener is set again on every bind, because recycled rows must toggle the post they
        // now show.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(dto);
            }
        });
        // Outside edit mode the row gets no listener and is not clickable, so taps go to the
        // ListView's own item handling.
        convertView.setOnClickListener(edit ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(dto);
            }
        } : null);
        convertView.setClickable(edit);

        ImageLoader2.loadImage(context, dto.getUserPhoto(), R.drawable.ic_default_avatar, R.drawable.ic_default_avatar,
                avatarView);
        nameView.setText(dto.getUserName());
        timeView.setText(dto.getGmtCreate() == null ? "" : DateUtil.dateObj2DateStr(dto.getGmtCreate(), TIME_FORMAT));
        contentView.setText(dto.getTxtcontent());
        Long userId = dto.getUserId();
        // The teacher is checked before the host, so a user who is both is marked as teacher.
        if (userId != null && userId.equals(teacherId)) {
            roleView.setVisibility(View.VISIBLE);
            roleView.setText(R.string.live_role_teacher);
        } else if (userId != null && userId.equals(emceeId)) {
            roleView.setVisibility(View.VISIBLE);
            roleView.setText(R.string.live_role_emcee);
        } else {
            roleView.setVisibility(View.GONE);
        }
        if (type == TYPE_QUESTION) {
            upvoteView.setVisibility(View.VISIBLE);
            // A null like count shows as 0.
            upvoteView.setText(String.valueOf(dto.getUpvote() == null ? 0 : dto.getUpvote()));
        } else {
            upvoteView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
