/*
 * Binds one book or lesson object to a row's cover image and name label. The constructor looks up
 * the two child views once. bind then reads the name and thumbnail address from whichever of the
 * two DTO types it gets, and Glide loads the cover, showing the default book thumbnail both while
 * loading and on failure.
 */
package com.valrevio.book.myshelf.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrevio.book.R;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.LessonDTO;

/**
 * One item of LearningHorizontalRecyclerView: a book (shelf type 1) or a lesson (type 2), shown
 * as its cover and name; both kinds wait on the default cover.
 */
public class LearningItemViewHolder extends RecyclerView.ViewHolder {
    private final ImageView coverView;
    private final TextView nameView;

    public LearningItemViewHolder(View itemView, int shelfType) {
        super(itemView);
        coverView = (ImageView) itemView.findViewById(R.id.iv_cover);
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
    }

    /**
     * Any other object type, or null, leaves both name and cover null, so the label is cleared and
     * Glide falls back to the default thumbnail.
     */
    public void bind(Object data) {
        String name = null;
        String cover = null;
        if (data instanceof BookDTO) {
            name = ((BookDTO) data).getName();
            cover = ((BookDTO) data).getThumbnails();
        } else if (data instanceof LessonDTO) {
            name = ((LessonDTO) data).getName();
            cover = ((LessonDTO) data).getThumbnails();
        }
        nameView.setText(name);
        Glide.with(itemView.getContext()).load(cover)
                .placeholder(R.drawable.ic_default_book_thumb).error(R.drawable.ic_default_book_thumb)
                .into(coverView);
    }
}
