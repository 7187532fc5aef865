/*
 * Shows the current book's chapters and sections as one flat list of text rows, and turns a tap on
 * a section into a page for the listener. loadCatalog reads the book from ClickReadDataManager and
 * rebuilds the rows only when a different book object is there, both when the view is created and
 * on resume. highLightCurSection stores the page and reapplies it after each rebuild. isLocked and
 * openablePage decide, from the buy state and the free-page bound, whether a page is drawn grey
 * and which page a tap opens, and ThumbnailFragment uses both as well.
 */
package com.valrevio.zzm.clickread.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ClickReadCatalogDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The click-read book's catalog: its chapters, each followed by its sections. Tapping a section
 * opens its first page; a section that can only be read after buying opens the buy page instead
 * (drawn grey until the book is bought).
 */
public class CatalogFragment extends Fragment {

    private static final int COLOR_NORMAL = Color.parseColor("#222222");
    private static final int COLOR_CHAPTER = Color.parseColor("#666666");
    private static final int COLOR_LOCKED = Color.parseColor("#bbbbbb");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#3ca6fe");

    /**
     * Told which page the chosen section opens.
     */
    public interface CatalogListener {
        void goCatalogSectionPage(ClickReadPage page);
    }

    private CatalogListener listener;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private final CatalogAdapter adapter = new CatalogAdapter();
    private ClickReadDTO shownBook;
    /**
     * Kept even while there is no view, so a highlight asked for before onCreateView is applied
     * when the rows are first built.
     */
    private ClickReadPage highlightPage;

    public static CatalogFragment getInstance(CatalogListener listener) {
        CatalogFragment fragment = new CatalogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        layoutManager = new LinearLayoutManager(inflater.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadCatalog();
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadCatalog();
    }

    /**
     * Builds the rows again when another book was opened since.
     */
    private void loadCatalog() {
        ClickReadDTO book = ClickReadDataManager.getInstance().getClickReadDTO();
        // Compared by reference: the same book object keeps the rows and the highlight as they
        // are, so onResume rebuilds nothing unless another book was loaded.
        if (book == shownBook) {
            return;
        }
        shownBook = book;
        List<ClickReadCatalogDTO> rows = new ArrayList<ClickReadCatalogDTO>();
        if (book != null && book.getChapters() != null) {
            for (ClickReadCatalogDTO chapter : book.getChapters()) {
                // The level is written into the book's own catalog objects; onBindViewHolder reads
                // it to tell chapter rows from section rows.
                chapter.setLevel(ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_CHAPTER);
                rows.add(chapter);
                if (chapter.getSections() != null) {
                    for (ClickReadCatalogDTO section : chapter.getSections()) {
                        section.setLevel(ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_SECTION);
                        rows.add(section);
                    }
                }
            }
        }
        adapter.rows = rows;
        adapter.notifyDataSetChanged();
        if (highlightPage != null) {
            // This does not loop: highLightCurSection calls loadCatalog again, but shownBook now
            // is the book, so that call returns at once.
            highLightCurSection(highlightPage);
        }
    }

    public void refreshHasBuy() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the section holding the page and scrolls it to the top.
     */
    public void highLightCurSection(ClickReadPage page) {
        highlightPage = page;
        if (recyclerView == null) {
            return;
        }
        loadCatalog();
        int found = -1;
        for (int i = 0; i < adapter.rows.size(); i++) {
            ClickReadCatalogDTO row = adapter.rows.get(i);
            // A chapter row that lists the page is remembered, but the search goes on and the
            // first section row listing it wins. With rows chapter 1, section 1.1, section 1.2 and
            // the page in section 1.2, found ends at 2; if only chapter 1 lists it, found stays 0.
            if (row.getPages() != null && page != null && row.getPages().contains(page)) {
                found = i;
                if (ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_SECTION.equals(row.getLevel())) {
                    break;
                }
            }
        }
        // -1 when no row holds the page, which clears any earlier highlight and skips the scroll.
        adapter.highlight = found;
        adapter.notifyDataSetChanged();
        if (found >= 0) {
            layoutManager.scrollToPositionWithOffset(found, 0);
        }
    }

    /**
     * Whether the page can only be read after buying the book.
     */
    static boolean isLocked(ClickReadPage page) {
        ClickReadDataManager manager = ClickReadDataManager.getInstance();
        // Nothing is locked once the book is bought, when no book is loaded, or when the book's
        // auth type is not the need-buy one.
        if (manager.isBuy() || manager.getClickReadDTO() == null
                || !ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_BUY.equals(manager.getClickReadDTO().getAuthType())) {
            return false;
        }
        int index = manager.getPages().indexOf(page);
        // Pages before the free end index are free: with a free end of 5, pages 0 to 4 open and
        // pages 5 onward are locked. A page missing from the list gives -1 and so counts as free
        // while the free end is 0 or more.
        return index >= manager.getFreeEndPageIndex();
    }

    /**
     * The page to open for the chosen one: itself, or the buy page when it is locked and the reader
     * has one.
     */
    static ClickReadPage openablePage(ClickReadPage page) {
        ClickReadDataManager manager = ClickReadDataManager.getInstance();
        int freeEnd = manager.getFreeEndPageIndex();
        // The bounds keep get in range: a locked page with a free end of 5 in a 20-page book opens
        // page 5; with a free end of 0, or one past the last page, the chosen page is returned
        // unchanged.
        if (isLocked(page) && freeEnd > 0 && freeEnd < manager.getPages().size()) {
            return manager.getPages().get(freeEnd);
        }
        return page;
    }

    private void onSectionClick(ClickReadCatalogDTO section) {
        if (section.getPages() == null || section.getPages().isEmpty()) {
            return;
        }
        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_CLICKREADCATALOG_SECTION,
                shownBook != null ? shownBook.getId() : null, "");
        ClickReadPage first = section.getPages().get(0);
        // The section's first page is highlighted before the listener is called, whatever page
        // openablePage then hands over.
        highLightCurSection(first);
        if (listener != null) {
            listener.goCatalogSectionPage(openablePage(first));
        }
    }

    class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ClickReadCatalogDTO> rows = new ArrayList<ClickReadCatalogDTO>();
        /**
         * Row position drawn in the highlight color, -1 for none.
         */
        int highlight = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView row = new TextView(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(48)));
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            row.setSingleLine(true);
            row.setEllipsize(android.text.TextUtils.TruncateAt.END);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView row = (TextView) holder.itemView;
            final ClickReadCatalogDTO catalog = rows.get(position);
            boolean chapter = ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_CHAPTER.equals(catalog.getLevel());
            row.setText(catalog.getName());
            // Sections are indented 32 dp, chapters 16 dp.
            row.setPadding(UiUtils.d2p(chapter ? 16 : 32), 0, UiUtils.d2p(16), 0);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, chapter ? 15 : 14);
            row.setTypeface(null, chapter || position == highlight ? Typeface.BOLD : Typeface.NORMAL);
            boolean locked = !chapter && catalog.getPages() != null && !catalog.getPages().isEmpty()
                    && isLocked(catalog.getPages().get(0));
            // Highlight comes before the grey of a locked section, which comes before the plain
            // chapter or section color; only section rows can be grey.
            if (position == highlight) {
                row.setTextColor(COLOR_HIGHLIGHT);
            } else if (locked) {
                row.setTextColor(COLOR_LOCKED);
            } else {
                row.setTextColor(chapter ? COLOR_CHAPTER : COLOR_NORMAL);
            }
            // Chapter rows get a null listener, which also clears the listener a section left on
            // this recycled view.
            row.setOnClickListener(chapter ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSectionClick(catalog);
                }
            });
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }
    }
}
