/*
 * Shows the current book's pages in a three-column grid of pictures, each with a name or number
 * under it, and passes a tapped page to the listener. loadPages takes the page list from
 * ClickReadDataManager and copies it into the adapter only when a different list object is there.
 * hightLightCurPage stores the page, reapplies it after each reload and scrolls to it. Faded
 * drawing and the page a tap opens come from CatalogFragment.isLocked and openablePage, and
 * thumbnailOf picks what Glide loads for each picture.
 */
package com.valrevio.zzm.clickread.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.yt.ytdeep.client.dto.ClickReadPage;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.clickread.manager.ClickReadDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The click-read book's pages as small pictures, three to a row. Tapping one opens that page; a
 * page that can only be read after buying (drawn faded until the book is bought) opens the buy
 * page instead.
 */
public class ThumbnailFragment extends Fragment {

    private static final int COLUMNS = 3;
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#3ca6fe");

    /**
     * Told which page was chosen.
     */
    public interface ThumbnailListener {
        void goThumbnailSectionPage(ClickReadPage page);
    }

    private ThumbnailListener listener;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private final ThumbnailAdapter adapter = new ThumbnailAdapter();
    private List<ClickReadPage> shownPages;
    /**
     * Kept while there is no view, so a page marked before onCreateView is marked once the grid is
     * built.
     */
    private ClickReadPage highlightPage;

    public static ThumbnailFragment getInstance(ThumbnailListener listener) {
        ThumbnailFragment fragment = new ThumbnailFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        int padding = UiUtils.d2p(6);
        recyclerView.setPadding(padding, padding, padding, padding);
        // Items scroll through the padding instead of being cut off at its edge.
        recyclerView.setClipToPadding(false);
        layoutManager = new GridLayoutManager(inflater.getContext(), COLUMNS);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        loadPages();
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPages();
    }

    private void loadPages() {
        List<ClickReadPage> pages = ClickReadDataManager.getInstance().getPages();
        // Compared by reference, so the adapter is refilled only when the manager holds another
        // list object; changes made inside the same list object are not picked up here.
        if (pages == shownPages) {
            return;
        }
        shownPages = pages;
        // The adapter keeps its own copy, so the positions it shows stay fixed until the next
        // reload.
        adapter.pages = new ArrayList<ClickReadPage>(pages);
        adapter.notifyDataSetChanged();
        if (highlightPage != null) {
            // This does not loop: hightLightCurPage calls loadPages again, which returns at once
            // because shownPages now is the current list.
            hightLightCurPage(highlightPage);
        }
    }

    public void refreshHasBuy() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the page and scrolls its row into view.
     */
    public void hightLightCurPage(ClickReadPage page) {
        highlightPage = page;
        if (recyclerView == null) {
            return;
        }
        loadPages();
        // -1 when the page is not in the grid, which clears the earlier mark and skips the scroll.
        int index = adapter.pages.indexOf(page);
        adapter.highlight = index;
        adapter.notifyDataSetChanged();
        if (index >= 0) {
            // Scrolls to the page's item; with three columns it sits in row index / 3, so page 7
            // is in row 2, counting from 0.
            layoutManager.scrollToPositionWithOffset(index, 0);
        }
    }

    class ThumbnailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ClickReadPage> pages = new ArrayList<ClickReadPage>();
        int highlight = -1;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout item = new LinearLayout(parent.getContext());
            item.setOrientation(LinearLayout.VERTICAL);
            int margin = UiUtils.d2p(6);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            item.setLayoutParams(params);
            int border = UiUtils.d2p(2);
            // The highlight background shows through this 2 dp padding as a frame around the
            // picture.
            item.setPadding(border, border, border, border);
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(130)));
            TextView number = new TextView(parent.getContext());
            number.setGravity(Gravity.CENTER);
            number.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            item.addView(number, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.d2p(24)));
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            LinearLayout item = (LinearLayout) holder.itemView;
            ImageView image = (ImageView) item.getChildAt(0);
            TextView number = (TextView) item.getChildAt(1);
            final ClickReadPage page = pages.get(position);
            // Pages without a name are labelled by their position counted from 1, so the first
            // page shows 1.
            number.setText(TextUtils.isEmpty(page.getName()) ? String.valueOf(position + 1) : page.getName());
            number.setTextColor(position == highlight ? COLOR_HIGHLIGHT : Color.parseColor("#666666"));
            item.setBackgroundColor(position == highlight ? COLOR_HIGHLIGHT : Color.TRANSPARENT);
            // Locked pages fade to 40 percent opacity, frame and label included.
            item.setAlpha(CatalogFragment.isLocked(page) ? 0.4f : 1f);
            Object source = thumbnailOf(page);
            if (source != null) {
                Glide.with(image.getContext()).load(source).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(image);
            } else {
                // Clears the picture a recycled view may still show from another page.
                image.setImageDrawable(null);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped page itself is marked, even when the listener gets the page
                    // openablePage returns instead.
                    hightLightCurPage(page);
                    if (listener != null) {
                        listener.goThumbnailSectionPage(CatalogFragment.openablePage(page));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }
    }

    /**
     * The page's own small picture when it has one, else the page picture from the offline
     * package, the cache or the network.
     */
    private static Object thumbnailOf(ClickReadPage page) {
        // Gives either a String address or a File, and Glide loads both. The order is the page's
        // own thumbnail address, then the package file, then the cache file, and last the page
        // picture address, which may be null and leads to an empty picture.
        if (!TextUtils.isEmpty(page.getThumbnails())) {
            return page.getThumbnails();
        }
        if (page.getImgResId() != null) {
            String name = File.separator + page.getImgResId();
            File downloaded = ClickReadDataManager.getInstance().getResourceDownloadFile(name);
            if (downloaded.exists()) {
                return downloaded;
            }
            // The cache file is named by the picture's resource id under the cache path, the same
            // naming PageCacheManager uses when it writes cached files.
            File cached = new File(ClickReadDataManager.getInstance().getResourceCachePath() + name);
            if (cached.exists()) {
                return cached;
            }
        }
        return page.getImgUrl();
    }
}
