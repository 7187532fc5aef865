/*
 * Shows the categories as text rows and highlights the one at selectedPosition. setCategories
 * replaces the rows and puts the highlight back on the first one. setSelectedPosition moves it by
 * redrawing just the old and new rows. A tap never moves the highlight itself; it goes to the
 * attached list's selectPosition, so the highlight changes only through these two setters.
 */
package com.valrevio.personalcenter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatDTO;
import com.valrevio.personalcenter.R;
import com.valrevio.view.SnappingRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the interest tags (ChooseTagActivity), the one whose tags show standing out.
 * A tap brings the category to the middle of its SnappingRecyclerView, which then reports it.
 */
public class TagClassifyAdapter extends RecyclerView.Adapter<TagClassifyAdapter.Holder> {

    private final LayoutInflater inflater;
    /**
     * The adapter's own list; setCategories copies the given elements into it, so later changes to
     * the caller's list don't alter the rows.
     */
    private final List<CatDTO> categories = new ArrayList<CatDTO>();
    private int selectedPosition;
    private RecyclerView recyclerView;

    public TagClassifyAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setCategories(List<CatDTO> list) {
        categories.clear();
        if (list != null) {
            categories.addAll(list);
        }
        // Every new list starts highlighted at row 0; on an empty list that points at no row, and
        // nothing is bound.
        selectedPosition = 0;
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        // Selecting the row already highlighted would only redraw it for nothing.
        if (position == selectedPosition) {
            return;
        }
        int old = selectedPosition;
        selectedPosition = position;
        // Both rows rebind: the old one loses the highlight and the new one gains it, without
        // redrawing the whole list.
        notifyItemChanged(old);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the row click listener can reach the list; it is null again after detach, and
        // clicks are then ignored.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.item_tag_classify, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        CatDTO category = categories.get(position);
        holder.name.setText(category.getName());
        boolean selected = position == selectedPosition;
        holder.name.setSelected(selected);
        holder.name.setTextColor(selected ? 0xFF1CA1E6 : 0xFF999999);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, because
                // rows move when the list changes; NO_POSITION (a pending update) drops the click.
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION && recyclerView instanceof SnappingRecyclerView) {
                    ((SnappingRecyclerView) recyclerView).selectPosition(at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
