/*
 * Shows the book's catalog as a flat RecyclerView of chapters and sections, built from
 * SpokenDataManager's data, and tracks one highlighted section. refreshCatalogs rebuilds the rows
 * and re-applies the stored highlight. highlightSection stores the section, then marks its row and
 * scrolls to it. Row taps and the back button are reported through CatalogCallback, which the
 * hosting activity uses to switch screens.
 */
package com.valrevio.spoken.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.valrevio.clickread.R;
import com.valrevio.common.base.BaseFragment;
import com.valrevio.spoken.adapter.CatalogAdapter;
import com.valrevio.spoken.data.SpokenDataManager;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 章节目录Fragment
 *
 */
public class SpokenCatalogFragment extends BaseFragment {
    private RecyclerView rvCatalog;
    private ImageView imgBack;
    private TextView tvTitle;

    private CatalogAdapter catalogAdapter;
    /**
     * Kept even when it cannot be shown yet, so refreshCatalogs can apply it once data arrives;
     * the activity reads it to save progress.
     */
    private CatalogDTO highLightSection;
    private LinearLayoutManager layoutManager;
    private CatalogCallback callback;

    @Override
    protected void initViews() {
        rvCatalog = (RecyclerView) rootView.findViewById(R.id.rv_catalog);
        layoutManager = new LinearLayoutManager(getActivity());
        rvCatalog.setLayoutManager(layoutManager);
        tvTitle = (TextView) rootView.findViewById(R.id.title);
        tvTitle.setText(getString(R.string.catalog));
        imgBack = (ImageView) rootView.findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });
        catalogAdapter = new CatalogAdapter(getActivity());
        rvCatalog.setAdapter(catalogAdapter);
        catalogAdapter.setItemListener(new CatalogAdapter.CatalogItemListener() {
            @Override
            public void onItemClick(CatalogDTO section, boolean isClickCurHighLightItem) {
                if (isClickCurHighLightItem) {
                    if (callback != null) {
                        callback.onBack();
                    }
                } else {
                    if (callback != null) {
                        callback.onSectionSelected(section);
                    }

                    highlightSection(section);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void setCallback(CatalogCallback callback) {
        this.callback = callback;
    }

    /**
     * This builds a flat list: each chapter, then those of its sections whose spoken items pass
     * CollectionUtils.isNotEmpty. Levels are written onto the shared DTOs themselves.
     */
    public void refreshCatalogs() {
     // 遍历3级树，若子目录为空，则从目录剔除
        List<CatalogDTO> catalogs = new ArrayList<>();
        if (SpokenDataManager.getInstance().getSpokenDTO() != null && SpokenDataManager.getInstance().getSpokenDTO().getChapters() != null) {
            for (CatalogDTO catalog : SpokenDataManager.getInstance().getSpokenDTO().getChapters()) {
                catalog.setLevel(CatalogDTO.CATALOG_LEVEL_CHAPTER);
                catalogs.add(catalog);
                if (CollectionUtils.isNotEmpty(catalog.getSections())) {
                    for (CatalogDTO section : catalog.getSections()) {
                        if (CollectionUtils.isNotEmpty(section.getSpokenItems())) {
                            section.setLevel(CatalogDTO.CATALOG_LEVEL_SECTION);
                            catalogs.add(section);
                        }
                    }
                }
            }

            // Second pass: drops each chapter not directly followed by a section. For [C1, C2,
            // S1], at C1 the iterator reads C2, steps back twice to C1 and removes it, leaving the
            // cursor before C2; C2 is then kept because S1 follows it. A chapter at the end is
            // removed at once.
            for (ListIterator<CatalogDTO> it = catalogs.listIterator(); it.hasNext(); ) {
                CatalogDTO catalog = it.next();
                if (CatalogDTO.CATALOG_LEVEL_CHAPTER.equals(catalog.getLevel())) {
                    if (!it.hasNext()) {
                        it.remove();
                    } else {

                        // Consumes the following item; a section read here is skipped by the outer
                        // loop, which only needs to check chapters.
                        CatalogDTO catalogNext = it.next();

                        if (CatalogDTO.CATALOG_LEVEL_CHAPTER.equals(catalogNext.getLevel())) {
                            // 回到当前章节并剔除它，下一章节继续参与判断
                            it.previous();
                            it.previous();
                            it.remove();
                        }
                    }
                }
            }
        }
        // Runs even when no data is loaded, so the adapter then gets an empty list.
        catalogAdapter.setItems(catalogs);
        if (highLightSection != null) {
            highlightSection(highLightSection);
        }
    }

    public void highlightSection(CatalogDTO highLightsection) {
        highLightSection = highLightsection;
        // The section is stored before this check, so a call made before data or the adapter
        // exists takes effect later through refreshCatalogs.
        if (SpokenDataManager.getInstance().getSpokenDTO() == null || catalogAdapter == null) {
            return;
        }
        // Starts at -1 and is incremented before each check, so on a match it equals that row's
        // adapter position.
        int highLightIndex = -1;
        boolean isFound = false;
        for (CatalogDTO catalogDTO : catalogAdapter.getItems()) {
            highLightIndex++;
            if (CatalogDTO.CATALOG_LEVEL_SECTION.equals(catalogDTO.getLevel())) {
                boolean isCatalogIdMatch = false;
                // Rows with an id match by id; rows without one fall back to matching by name.
                if (catalogDTO.getId() != null) {
                    if (catalogDTO.getId().equals(highLightsection.getId())) {
                        isCatalogIdMatch = true;
                    }
                } else {
                    if (catalogDTO.getName().equals(highLightsection.getName())) {
                        isCatalogIdMatch = true;
                    }
                }
                if (isCatalogIdMatch) {
                    isFound = true;
                    break;
                }
            }
        }
        // Nothing changes when no row matches or the match is at position 0. Example: a match at
        // position 3 highlights row 3 and scrolls it to the top with offset 0.
        if (isFound && highLightIndex > 0 && highLightIndex < catalogAdapter.getItemCount()) {
            catalogAdapter.setHighLightPosition(highLightIndex);
            layoutManager.scrollToPositionWithOffset(highLightIndex, 0);
        }
    }

    public CatalogDTO getHighLightSection() {
        return highLightSection;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_spoken_catalog;
    }

    public interface CatalogCallback {
        void onBack();

        void onSectionSelected(CatalogDTO section);
    }
}
