/*
 * Keeps its own list of lesson comments, which setData replaces and addItems extends. Each comment
 * is rendered as one item_lesson_comment row with avatar, user name, creation time and text.
 */
package com.valrevio.lesson.comment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.valrevio.kdtk.util.ImageLoader2;
import com.valrevio.lesson.R;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * Comments on a lesson, one row each: who wrote it (photo and name), when, and what.
 */
public class CommentAdapter extends BaseAdapter {

    /**
     * Creation times are shown to the minute.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    private final List<StatusesDTO> comments = new ArrayList<StatusesDTO>();

    /**
     * Shows these comments in place of the ones shown.
     */
    public void setData(List<StatusesDTO> data) {
        // The caller's list is copied into the adapter's own, so changing it later does not change
        // what is shown; null simply empties the list.
        comments.clear();
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Shows these comments after the ones shown (the next page).
     */
    public void addItems(List<StatusesDTO> data) {
        // A null page adds nothing but still refreshes the list.
        if (data != null) {
            comments.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public StatusesDTO getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Comments without an id fall back to their position as item id.
        Long id = comments.get(position).getId();
        return id == null ? position : id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row views are recycled, and the subviews are looked up again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson_comment, parent, false);
        }
        StatusesDTO comment = comments.get(position);
        ImageView avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_user_name);
        TextView timeView = (TextView) convertView.findViewById(R.id.tv_comment_time);
        TextView contentView = (TextView) convertView.findViewById(R.id.tv_comment_content);
        // The default avatar is passed for both drawable arguments.
        ImageLoader2.loadImage(parent.getContext(), comment.getUserPhoto(), R.drawable.ic_default_avatar,
                R.drawable.ic_default_avatar, avatarView);
        nameView.setText(comment.getUserName());
        // A comment without a creation time gets an empty time text.
        timeView.setText(comment.getGmtCreate() == null ? "" : DateUtil.dateObj2DateStr(comment.getGmtCreate(), TIME_FORMAT));
        contentView.setText(comment.getTxtcontent());
        return convertView;
    }
}
