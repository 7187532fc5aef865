/*
 * Shows a flat CatalogDTO list as one text row each, telling chapters from sections by getLevel.
 * highLightIndex marks one adapter position. Taps on section rows report the section to the
 * listener, along with whether that row is the marked one.
 */
package com.valrevio.zzm.spoken.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.valrevio.kdtk.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The spoken test's catalog rows: chapters, each followed by its sections; sections can be tapped
 * and one of them is marked as the one shown.
 */
public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int COLOR_CHAPTER = Color.parseColor("#666666");
    private static final int COLOR_SECTION = Color.parseColor("#222222");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#3ca6fe");

    /**
     * Told of a tapped section; isClickCurHighLightItem is true when it is the marked one.
     */
    public interface SectionClickListener {
        void onClick(CatalogDTO section, boolean isClickCurHighLightItem);
    }

    private final Context context;
    /**
     * Held by reference, not copied. setData also clears the mark.
     */
    private List<CatalogDTO> data = new ArrayList<CatalogDTO>();
    /**
     * A position in data, not a catalog id; -1 means no row is marked.
     */
    private int highLightIndex = -1;
    private SectionClickListener listener;

    public CatalogAdapter(Context context) {
        this.context = context;
    }

    public void setOnSectionItemClickListener(SectionClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<CatalogDTO> data) {
        this.data = data == null ? new ArrayList<CatalogDTO>() : data;
        highLightIndex = -1;
        notifyDataSetChanged();
    }

    public List<CatalogDTO> getData() {
        return data;
    }

    /**
     * Not range checked: an index outside the list marks no row. Every row is rebound.
     */
    public void highLight(int index) {
        highLightIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(48)));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setSingleLine(true);
        row.setEllipsize(TextUtils.TruncateAt.END);
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView row = (TextView) holder.itemView;
        final CatalogDTO catalog = data.get(position);
        // Any level other than the chapter constant is treated as a section.
        boolean chapter = CatalogDTO.CATALOG_LEVEL_CHAPTER.equals(catalog.getLevel());
        row.setText(catalog.getName());
        row.setPadding(UiUtils.d2p(chapter ? 16 : 32), 0, UiUtils.d2p(16), 0);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, chapter ? 15 : 14);
        row.setTypeface(null, chapter || position == highLightIndex ? Typeface.BOLD : Typeface.NORMAL);
        // The marked colour wins over both level colours.
        row.setTextColor(position == highLightIndex ? COLOR_HIGHLIGHT : chapter ? COLOR_CHAPTER : COLOR_SECTION);
        if (chapter) {
            // Recycled rows may still carry a section's listener, so it is cleared for chapters.
            row.setOnClickListener(null);
            row.setClickable(false);
        } else {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position captured at bind time is compared with highLightIndex as it
                        // stands at click time.
                        listener.onClick(catalog, position == highLightIndex);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
