/*
 * Shows the user's feedback conversations as a swipeable three-page pager. A segmented bar on top
 * is bound to the pager. Each page is a SuggestionListFragment built with a filter argument of 0,
 * 1 or -1. The pages sit in the same order as the bar's labels: not replied, replied and all.
 */
package com.valrevio.feedback;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.widget.SegmentedBar;

import java.util.ArrayList;

public class ConversationListActivity extends BaseActivity3 {
    private SegmentedBar filterBar;
    private HackyViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private FavoritePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_list);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
    }

    @Override
    protected void initViews() {
        super.initViews();
        filterBar = (SegmentedBar) findViewById(R.id.rg_conversation_filter);
        // Button order must match the fragment order below, because the bar is bound to the pager
        // by position.
        filterBar.addButtons(getString(R.string.has_not_reply), getString(R.string.has_reply), getString(R.string.all_reply));
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        filterBar.bindViewPager(viewPager);

        fragments = new ArrayList<Fragment>();
        // Filter arguments 0, 1 and -1 pair with the labels not replied, replied and all.
        fragments.add(SuggestionListFragment.getInstance(0));
        fragments.add(SuggestionListFragment.getInstance(1));
        fragments.add(SuggestionListFragment.getInstance(-1));

        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), fragments);

        // Unlocked, so the user can swipe between pages as well as tap the bar.
        viewPager.setLocked(false);
        viewPager.setAdapter(pagerAdapter);
        setTitleText(getString(R.string.conversation_list_title));
        filterBar.setBarVisible(true, findViewById(R.id.view_divider), findViewById(R.id.view_divider_2));
    }

    @Override
    protected void initData() {
        super.initData();
    }
}
