/*
 * Fetches one book's catalogue once, flattens it into a list of resources and filters that list
 * locally by title on each search. Three fields drive the screen: allResources (null until a fetch
 * succeeds), loading (a fetch is in flight) and keyword (the last search). showResult draws the
 * result: it hides the tips, shows loading, lists the matches or shows the empty hint. A search
 * that comes before the catalogue starts the fetch and is answered when the catalogue arrives.
 */
package com.valrevio.zzm.home.bookshelf.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.R;
import com.yt.ytdeep.client.dto.BookChapter;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches one book's resources (argument "bookId") by title. The book's catalogue
 * (userbooksservice/bookdetail/v2: chapters, sections, their resources) is fetched once; a search
 * lists the resources whose title holds the words, in catalogue order. A tap on a resource hands
 * it to the delegate.
 */
public class ResourceSearchFragment extends BaseFragment {

    public interface ResourceSearchListener {
        void onItemClick(ResourceDTO resource);
    }

    private ListView listView;
    private LoadingDataTipsView tipsView;
    private ResourceAdapter adapter;
    private ResourceSearchListener delegate;
    private long bookId;

    /**
     * All the book's resources, null until the catalogue has come.
     */
    private List<ResourceDTO> allResources;
    private boolean loading;
    /**
     * The words of the last search, run again when the catalogue comes.
     */
    private String keyword;

    public void setDelegate(ResourceSearchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A missing argument leaves the id at 0; loadCatalog checks the arguments again before
        // fetching.
        bookId = args != null ? args.getLong("bookId", 0L) : 0L;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_search;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.lv_resource);
        tipsView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        adapter = new ResourceAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResourceDTO resource = (ResourceDTO) parent.getItemAtPosition(position);
                if (delegate != null) {
                    delegate.onItemClick(resource);
                }
            }
        });
        // The retry runs only when the tips view reports a network error.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tipsView.isNetworkError()) {
                    loadCatalog();
                }
            }
        });
        // Applies any search made before the views existed.
        showResult();
    }

    @Override
    protected void initData() {
        loadCatalog();
    }

    /**
     * Lists the resources whose title holds the words (blank words: none).
     */
    public void search(String title) {
        // The trimmed words are kept even while the catalogue is missing, so the answer can be
        // shown once it arrives; blank or null words empty the list.
        keyword = title == null ? null : title.trim();
        if (allResources == null) {
            loadCatalog();
        }
        showResult();
    }

    public void clearSearchResult() {
        keyword = null;
        showResult();
    }

    private void loadCatalog() {
        // At most one fetch runs at a time, and none after a success, so repeated searches reuse
        // the same catalogue.
        if (loading || allResources != null) {
            return;
        }
        loading = true;
        // The loading tip appears only when there are words to search; a fetch started from
        // initData with no search stays silent.
        if (tipsView != null && !TextUtils.isEmpty(keyword)) {
            tipsView.showLoading();
        }
        if (bookId == 0L && getArguments() != null) {
            bookId = getArguments().getLong("bookId", 0L);
        }
        ServiceLocator.getInstance().getBookService().queryBookDetail(bookId, null, true,
                new INetDataHandler<UserBookDetailDTO>() {
                    @Override
                    public void bizSuccess(UserBookDetailDTO detail) {
                        loading = false;
                        // The catalogue is kept even if the fragment has left, so no second fetch
                        // is needed; the list is redrawn only while the fragment is added.
                        allResources = collectResources(detail);
                        if (isAdded()) {
                            showResult();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<UserBookDetailDTO> result, NetResponse<UserBookDetailDTO> response) {
                        // allResources stays null, so the next search or a tap on the error tip
                        // fetches again; the error shows only when a search is waiting.
                        loading = false;
                        if (isAdded() && tipsView != null && allResources == null && !TextUtils.isEmpty(keyword)) {
                            tipsView.showError();
                        }
                        return false;
                    }
                });
    }

    /**
     * The resources of the catalogue's visible sections in order, each knowing its book and
     * section.
     */
    static List<ResourceDTO> collectResources(UserBookDetailDTO detail) {
        List<ResourceDTO> resources = new ArrayList<ResourceDTO>();
        // A missing detail or chapter list gives an empty list, which counts as loaded: later
        // searches show the empty hint instead of fetching again.
        if (detail == null || detail.getChapters() == null) {
            return resources;
        }
        for (BookChapter chapter : detail.getChapters()) {
            // A hidden chapter drops all its sections, and a hidden section drops its resources.
            // Null chapters, sections and resources are skipped, and the result keeps chapter
            // order, then section order, then resource order.
            if (chapter == null || chapter.getSections() == null || isHidden(chapter.getChapter())) {
                continue;
            }
            for (CrCodeDTO section : chapter.getSections()) {
                if (section == null || section.getRess() == null || isHidden(section)) {
                    continue;
                }
                for (ResourceDTO resource : section.getRess()) {
                    if (resource == null) {
                        continue;
                    }
                    // Fills in the section id and book id only where the resource lacks them,
                    // setting them on the resource objects themselves so they carry both when
                    // handed on.
                    if (resource.getPcrId() == null) {
                        resource.setPcrId(section.getId());
                    }
                    if (resource.getBookId() == null) {
                        resource.setBookId(section.getBookId());
                    }
                    resources.add(resource);
                }
            }
        }
        return resources;
    }

    private static boolean isHidden(CrCodeDTO crCode) {
        // A null code, or any auth type other than hidden, counts as visible.
        return crCode != null && CrCodeDTO.CRCODE_AUTH_CODE_HIDDEN.equals(crCode.getAuthType());
    }

    private void showResult() {
        if (adapter == null) {
            return;
        }
        // Cleared first, so every branch below starts from an empty list.
        adapter.clear();
        if (TextUtils.isEmpty(keyword)) {
            tipsView.hide();
            return;
        }
        if (allResources == null) {
            // With no catalogue and no fetch in flight (the last one failed), the tips view keeps
            // whatever it shows.
            if (loading) {
                tipsView.showLoading();
            }
            return;
        }
        // Matching is by substring and ignores case in the default locale: "unit" finds both "Unit
        // 3 Reading" and "Review of units". A resource without a title never matches.
        String words = keyword.toLowerCase(Locale.getDefault());
        List<ResourceDTO> found = new ArrayList<ResourceDTO>();
        for (ResourceDTO resource : allResources) {
            String title = resource.getTitle();
            if (title != null && title.toLowerCase(Locale.getDefault()).contains(words)) {
                found.add(resource);
            }
        }
        adapter.appendItems(found);
        if (found.isEmpty()) {
            tipsView.renderEmpty(getString(R.string.search_resource_empty), R.drawable.icon_empty_data, -1);
        } else {
            tipsView.hide();
        }
    }

    private class ResourceAdapter extends BaseItemAdapter<ResourceDTO> {

        @Override
        protected View createItemView(Context context) {
            return View.inflate(context, R.layout.item_search_resource, null);
        }

        @Override
        protected void bindItemView(int position, View view) {
            ResourceDTO resource = getItem(position);
            ((TextView) view.findViewById(R.id.tv_title)).setText(resource.getTitle());
            TextView sectionView = (TextView) view.findViewById(R.id.tv_desc);
            sectionView.setText(resource.getPcrName());
            // The section line collapses when the resource has no section name.
            sectionView.setVisibility(TextUtils.isEmpty(resource.getPcrName()) ? View.GONE : View.VISIBLE);
        }
    }
}
