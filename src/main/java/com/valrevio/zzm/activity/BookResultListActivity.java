/*
 * Lists books in a pager of BookListFragment2 pages. A recommend-ordered page is always present;
 * an id-ordered (newest) page and a two-button SegmentedBar are added only when the intent carries
 * a "catDTO" extra. Both fragments receive the intent's extras with orderType and searchActionType
 * added, and an item click on either page opens the book detail screen. initViews sets the title,
 * finds the views and builds the fragments and adapter, while setupPager binds the bar to the
 * pager.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.CatDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.widget.SegmentedBar;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookListFragment2;
import com.valrevio.zzm.navigation.BookNavigator;

import java.util.ArrayList;

/**
 * 图书列表页面，分类时按推荐和最新两种排序展示
 */
@SuppressWarnings("deprecation")
public class BookResultListActivity extends BaseActivity3 {

    private SegmentedBar segmentedBar;
    private ViewPager viewPager;
    private BookListFragment2 recommendFragment;
    private BookListFragment2 newestFragment;
    private ArrayList<Fragment> fragments;
    private FavoritePagerAdapter pagerAdapter;
    private View dividerTop, dividerBottom;

    /**
     * Passes both the category and its name as the title; initViews falls back to title_book_list
     * when the title is empty.
     */
    public static void toActivity(Context context, CatDTO cat) {
        Intent intent = new Intent(context, BookResultListActivity.class);
        intent.putExtra("catDTO", cat);
        intent.putExtra("title", cat.getName());
        context.startActivity(intent);
    }

    private BookListFragment2.BookItemClickListener itemClickListener = new BookListFragment2.BookItemClickListener() {

        @Override
        public void onItemClick(final BookDTO book) {
            BookNavigator.toBookDetailActivity(BookResultListActivity.this, book);
        }
    };

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_result_list);
    }

    /**
     * Writes nothing, not even the superclass state, so no saved fragment state is handed back
     * when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存页面状态
    }

    @Override
    protected void setupPager() {
        super.setupPager();
        segmentedBar.bindViewPager(viewPager);
    }

    public void initFragments() {
        fragments = new ArrayList<Fragment>();
        recommendFragment = new BookListFragment2();
        recommendFragment.setDelegate(itemClickListener);
        recommendFragment.setSearchHighLight(false);
        // Intent.getExtras returns a copy of the extras, so each call gives a separate Bundle and
        // the orderType set here does not leak into the newest page's arguments.
        Bundle recommendBundle = getIntent().getExtras();
        if (recommendBundle == null) {
            recommendBundle = new Bundle();
        }
        recommendBundle.putString("orderType", "recommend");
        recommendBundle.putInt("searchActionType", 16);
        recommendFragment.setArguments(recommendBundle);
        fragments.add(recommendFragment);

        newestFragment = new BookListFragment2();
        newestFragment.setDelegate(itemClickListener);
        newestFragment.setSearchHighLight(false);

        // The second page exists only for a category listing; without catDTO the bar is left
        // untouched and the pager holds a single page.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catDTO")) {
            segmentedBar.setBarVisible(true, dividerTop, dividerBottom);
            segmentedBar.addButtons(getString(R.string.recommend), getString(R.string.newest));
            Bundle newestBundle = getIntent().getExtras();
            if (newestBundle == null) {
                newestBundle = new Bundle();
            }
            newestBundle.putString("orderType", "id");
            newestBundle.putInt("searchActionType", 16);
            newestFragment.setArguments(newestBundle);
            fragments.add(newestFragment);
        }
        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        recommendFragment.setOnLoadFirstPageCompleteListener(new BookListFragment2.LoadFirstPageListener() {

            @Override
            public void onLoadComplete(int loadDataCount) {
            }
        });
    }

    @Override
    protected void initViews() {
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            setTitleText(getString(R.string.title_book_list));
        } else {
            setTitleText(title);
        }
        dividerTop = findViewById(R.id.view_divider);
        dividerBottom = findViewById(R.id.view_divider_2);
        segmentedBar = (SegmentedBar) findViewById(R.id.rg_books_order);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Runs after the bar and pager are found, since initFragments uses both.
        initFragments();
    }

}
