/*
 * Shows search results in a two-page ViewPager, content first and tag second, under a
 * PagerTabIndicator. pageTypes maps each page type to its pager index, and both public methods
 * look the type up there, treating null as the content type. Each page is a SearchPage built for
 * the host activity's book id, and swiping the pager updates the tab highlight. The host must be a
 * NoteSearchActivity, and onCreateView must have run before setCurentPage or setPageData is used.
 */
package com.valrevio.zzm.note;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment {

    private static final String TAG = "SearchResultFragment";

    /**
     * Each type's pager index is its position in pageTypes, so content is index 0 and tag is index
     * 1.
     */
    public static final Integer CONTENT_PAGE_TYPE = 0;
    public static final Integer TAG_PAGE_TYPE = 1;

    private NoteSearchActivity searchActivity;

    private ViewPager viewPager;
    private PagerTabIndicator tabIndicator;

    private ArrayList<SearchPage> pages;
    private ArrayList<Integer> pageTypes;

    private SearchPagerAdapter pagerAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchActivity = (NoteSearchActivity) getActivity();

        pageTypes = new ArrayList<>();
        pageTypes.add(CONTENT_PAGE_TYPE);
        pageTypes.add(TAG_PAGE_TYPE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(searchActivity, R.layout.fragment_note_result, null);
        tabIndicator = (PagerTabIndicator) view.findViewById(R.id.switch_text);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        pages = new ArrayList<>();

        // 为ViewPager填入内容
        for (int index = 0; index < pageTypes.size(); index++) {
            // Every page is built the same way; only its index ties it to a type.
            pages.add(new SearchPage(searchActivity, searchActivity.getBookId()));
        }
        pagerAdapter = new SearchPagerAdapter();
        pagerAdapter.setData(pages);
        viewPager.setAdapter(pagerAdapter);

        // 设置TabIndicator的标题
        tabIndicator.setTitle(new String[] {"内容", "标签"});

        // 设置TabIndicator和ViewPager之间的关联
        tabIndicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step when the user swipes between pages.
                tabIndicator.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    /**
     * 切换到pageType所表示的ViewPager页面
     * @param pageType
     */
    public void setCurentPage(Integer pageType) {
        if (pageType == null) {
            pageType = CONTENT_PAGE_TYPE;
        }

        for (int index = 0; index < pageTypes.size(); index++) {
            // E.g. TAG_PAGE_TYPE matches index 1, so tab 1 is selected and the pager moves to page
            // 1.
            if (pageType == pageTypes.get(index)) {
                tabIndicator.setCurrentTab(index);
                break;
            }
        }
    }

    /**
     * 设置某个页面的数据
     * @param pageType 页面类型
     * @param data 需要填充的数据
     */
    public void setPageData(Integer pageType, List<UserNote> data) {
        if (pageType == null) {
            pageType = CONTENT_PAGE_TYPE;
        }

        for (int index = 0; index < pageTypes.size(); index++) {
            if (pageType == pageTypes.get(index)) {
                // An unknown type or a missing page means the data is dropped without effect.
                SearchPage page = pagerAdapter.getNoteSearchPage(index);
                if (page != null) {
                    page.setData(data);
                }
                break;
            }
        }
    }
}
