/*
 * Shows the book's catalog as one flat list of chapter and section rows, built from
 * SpokenDataManager's data and given to CatalogAdapter. It keeps the highlighted section, scrolls
 * that row to the top, and re-applies the highlight after each refresh. Taps on the back button or
 * on the current section report goBack, and taps on another section report viewClickSection before
 * that section is highlighted. The host activity sets the callback, and every call checks it for
 * null.
 */
package com.valrevio.zzm.spoken.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.CatalogDTO;
import com.valrevio.common.base.BaseFragment;
import com.valrevio.zzm.R;
import com.valrevio.zzm.spoken.adapter.CatalogAdapter;
import com.valrevio.zzm.spoken.data.SpokenDataManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class SpokenCatalogFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private CatalogAdapter catalogAdapter;
    /**
     * Kept even when no row matches it, so the next refreshCatalog can highlight it again.
     */
    private CatalogDTO highLightedSection;
    private CatalogOperateCallback operateCallback;
    private LinearLayoutManager layoutManager;

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_catalog);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText(getString(R.string.catalog));
        backButton = (ImageView) rootView.findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operateCallback != null) {
                    operateCallback.goBack();
                }
            }
        });
        catalogAdapter = new CatalogAdapter(getActivity());
        recyclerView.setAdapter(catalogAdapter);
        catalogAdapter.setOnSectionItemClickListener(new CatalogAdapter.SectionClickListener() {
            @Override
            public void onClick(CatalogDTO section, boolean isClickCurHighLightItem) {
                // Tapping the section that is already highlighted just returns to the list; any
                // other section is handed to the callback first and then highlighted here.
                if (isClickCurHighLightItem) {
                    if (operateCallback != null) {
                        operateCallback.goBack();
                    }
                } else {
                    if (operateCallback != null) {
                        operateCallback.viewClickSection(section);
                    }
                    highLightSection(section);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    public void setOperateCallback(CatalogOperateCallback callback) {
        operateCallback = callback;
    }

    public void refreshCatalog() {
        // Sets the level field on the shared DTOs in place. Chapters are always added, but a
        // section is added only if it has spoken items, so some chapters can end up with no
        // section rows.
        List<CatalogDTO> catalogs = new ArrayList<>();
        if (SpokenDataManager.getInstance().getSpokenDto() != null && SpokenDataManager.getInstance().getSpokenDto().getChapters() != null) {
            for (CatalogDTO catalog : SpokenDataManager.getInstance().getSpokenDto().getChapters()) {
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

            // 将没有小节的章节剔除
            for (int index = catalogs.size() - 1; index >= 0; index--) {
                CatalogDTO catalog = catalogs.get(index);
                if (CatalogDTO.CATALOG_LEVEL_CHAPTER.equals(catalog.getLevel())) {
                    if (index == catalogs.size() - 1
                            || CatalogDTO.CATALOG_LEVEL_CHAPTER.equals(catalogs.get(index + 1).getLevel())) {
                        catalogs.remove(index);
                    }
                }
            }
        }
        catalogAdapter.setData(catalogs);
        // setData replaced the rows, so the saved section is searched for again to restore its
        // highlight and scroll.
        if (highLightedSection != null) {
            highLightSection(highLightedSection);
        }
    }

    public void highLightSection(CatalogDTO section) {
        highLightedSection = section;
        // Rows match on id, or on name when the row has no id. The found flag is needed because
        // after a loop with no match the index points at the last row. Row 0 is always a chapter
        // after pruning, so the > 0 check excludes no section. Example: rows [C1, S1, C3, S2] with
        // S2 highlight index 3 and scroll it to the top.
        int highLightIndex = -1;
        boolean found = false;
        if (SpokenDataManager.getInstance().getSpokenDto() != null && catalogAdapter != null) {
            for (CatalogDTO catalogDTO : catalogAdapter.getData()) {
                highLightIndex++;
                if (CatalogDTO.CATALOG_LEVEL_SECTION.equals(catalogDTO.getLevel())
                        && (catalogDTO.getId() != null ? catalogDTO.getId().equals(section.getId()) :
                        catalogDTO.getName().equals(section.getName()))) {
                    found = true;
                    break;
                }
            }
            if (found && highLightIndex > 0 && highLightIndex < catalogAdapter.getItemCount()) {
                catalogAdapter.highLight(highLightIndex);
                layoutManager.scrollToPositionWithOffset(highLightIndex, 0);
            }
        }
    }

    public CatalogDTO getHighLightSection() {
        return highLightedSection;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_spoken_catalog;
    }

    public interface CatalogOperateCallback {
        void goBack();

        void viewClickSection(CatalogDTO section);
    }
}
