/*
 * Shows the current book's table of contents as one scrolling list of chapters, each followed by
 * its sections. Tapping a section highlights its first page and reports that page to a
 * PageSelectedCallback. loadCatalog builds the flat list and the adapter; highlightPage maps a
 * page to its position in that list. highlightPage also remembers the page, so a highlight
 * requested before loading is applied once loading finishes.
 */
package com.valrevio.clickread.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.yt.ytdeep.client.dto.ClickReadCatalogDTO;
import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.clickread.R;
import com.valrevio.clickread.adapter.CatalogAdapter;
import com.valrevio.clickread.manager.ClickReadManager;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.view.BaseLinearView;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出目录样式
 */
public class ClickReadCatalogView extends BaseLinearView {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CatalogAdapter adapter;

    private PageSelectedCallback callback;

    private Context context;

    /**
     * Last page passed to highlightPage, kept even while no adapter exists.
     */
    private ClickReadPage currentPage;

    public ClickReadCatalogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ClickReadCatalogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClickReadCatalogView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_child_catalog, this, true);

        recyclerView = (RecyclerView) findViewById(R.id.rv_catalog);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOperationCallback(PageSelectedCallback callback) {
        this.callback = callback;
    }

    public void loadCatalog() {
        // Without a loaded book or chapter list the view stays empty.
        if (ClickReadManager.getInstance().getClickRead() == null ||
                ClickReadManager.getInstance().getClickRead().getChapters() == null) {
            return;
        }

        List<ClickReadCatalogDTO> catalogs = new ArrayList<>();
        List<Integer> mParentCatalogIndexList = new ArrayList<>();

        for (ClickReadCatalogDTO catalog : ClickReadManager.getInstance().getClickRead().getChapters()) {
            catalog.setLevel(ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_CHAPTER);
            catalogs.add(catalog);
            // Sections follow their chapter, and each section's pid is set to its chapter's
            // position in the flat list. Example: chapter A with sections a1 and a2, then chapter
            // B, gives A at 0, a1 and a2 with pid 0, and B at 3.
            mParentCatalogIndexList.add(catalogs.size() - 1);
            if (catalog.getSections() == null || catalog.getSections().size() <= 0) {
                continue;
            }

            for (ClickReadCatalogDTO section : catalog.getSections()) {
                section.setLevel(ClickReadCatalogDTO.CLICKREADCATALOG_LEVEL_SECTION);
                if (mParentCatalogIndexList.size() > 0) {
                    section.setPid((long) mParentCatalogIndexList.get(mParentCatalogIndexList.size() - 1));
                }
                catalogs.add(section);
            }
        }

        // The adapter flag is false only for books whose auth type requires purchase.
        adapter = new CatalogAdapter(context, catalogs, !ClickReadDTO.CLICKREAD_AUTHTYPE_NEED_BUY.equals(
                ClickReadManager.getInstance().getClickRead().getAuthType()));
        recyclerView.setAdapter(adapter);

        if (currentPage != null) {
            highlightPage(currentPage);
        }

        adapter.setOnSectionClickListener(new CatalogAdapter.OnSectionClickListener() {
            @Override
            public void onSectionClick(ClickReadCatalogDTO section) {
                EventTracker.getInstance().track(EventDetailDTO.ACTION_CLICK_CLICKREADCATALOG_SECTION,
                        ClickReadManager.getInstance().getClickRead().getId(), "");
                // A section with no pages ignores the tap; otherwise its first page is highlighted
                // and sent to the callback.
                if (section.getPages() == null || section.getPages().isEmpty()) {
                    return;
                }
                highlightPage(section.getPages().get(0));

                if (callback != null) {
                    callback.onPageSelected(section.getPages().get(0));
                }
            }
        });
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void highlightPage(ClickReadPage page) {
        // Stored before the checks so that loadCatalog can apply it later.
        currentPage = page;

        if (ClickReadManager.getInstance().getClickRead() == null || adapter == null) {
            return;
        }

        int highLightIndex = -1;
        int index = 0;
        // Counts chapters and sections from one, in the same order loadCatalog lays them out, then
        // subtracts one to get the list position. Example: for A(a1, a2), B(b1) with the page in
        // b1 the count reaches 5, giving position 4. The break leaves only the section loop, so if
        // several sections contain the page, the last one wins.
        for (ClickReadCatalogDTO catalogDTO : ClickReadManager.getInstance().getClickRead().getChapters()) {
            index += 1;

            if (catalogDTO.getSections() == null) {
                continue;
            }

            for (ClickReadCatalogDTO section : catalogDTO.getSections()) {
                index += 1;

                if (section.getPages() != null && section.getPages().contains(page)) {
                    highLightIndex = index;
                    break;
                }
            }
        }
        highLightIndex -= 1;

        // No match leaves -2, and position 0 always holds a chapter, so only a section inside the
        // adapter's range is highlighted and scrolled to the top.
        if (highLightIndex > 0 && highLightIndex < adapter.getItemCount()) {
            adapter.setHighlightPosition(highLightIndex);

            layoutManager.scrollToPositionWithOffset(highLightIndex, 0);
        }
    }

    public interface PageSelectedCallback {
        void onPageSelected(ClickReadPage page);
    }
}
