/*
 * Keeps its own copy of the entries and shows each as one line of Android's simple_list_item_1
 * layout, with the text given by the subclass's getText. setData copies the given list and redraws
 * everything. The padding flag affects only row 0, and each holder remembers the top padding its
 * layout was inflated with, so a reused row can get it back.
 */
package com.valrevio.zzm.home.recommend.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the recommend page showing one line of text per entry. setData replaces the whole
 * list; setHideFirstItemPaddingTop drops the top padding of the first row.
 */
public abstract class NameListAdapter<T> extends RecyclerView.Adapter<NameListAdapter.TextHolder> {
    protected final Context context;
    /**
     * An owned copy: later changes to the list passed to setData are not seen until setData is
     * called again.
     */
    private final List<T> data = new ArrayList<>();
    private boolean hideFirstItemPaddingTop;

    public NameListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setHideFirstItemPaddingTop() {
        hideFirstItemPaddingTop = true;
        // Only row 0 is affected, so just that row is rebound; nothing turns the flag off again.
        notifyItemChanged(0);
    }

    /** The text shown for one entry. */
    protected abstract String getText(T item);

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new TextHolder(view);
    }

    @Override
    public void onBindViewHolder(TextHolder holder, int position) {
        holder.text.setText(getText(data.get(position)));
        View item = holder.itemView;
        // Padding is set on every bind, not only for row 0, because a holder that once showed row
        // 0 without top padding can be reused for another position.
        item.setPadding(item.getPaddingLeft(),
                position == 0 && hideFirstItemPaddingTop ? 0 : holder.paddingTop,
                item.getPaddingRight(), item.getPaddingBottom());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final int paddingTop;

        TextHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(android.R.id.text1);
            // Read right after inflation and before any bind changes it, so it is the layout's own
            // value.
            paddingTop = itemView.getPaddingTop();
        }
    }
}
