package com.valrevio.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.mediator.R;
import com.valrevio.widget.SegmentedBar;

/**
 * Screen of two pages under a segmented tab bar. The layout (getLayoutId()) holds the bar tab_bar,
 * the pager view_pager and two dividers: view_divider under the title bar, shown while the tab bar
 * is hidden, and view_divider_2 under the tab bar. The pages come from createFragment(position).
 * Unless isLazyInit() says so the pages are set up at once; otherwise the screen calls initTabs()
 * once it knows what to show. A screen that shows one page hides the bar and locks the pager.
 */
public abstract class BaseTabActivity extends BaseActivity3 {

    /**
     * Every tab screen has two pages.
     */
    private static final int PAGE_COUNT = 2;

    protected SegmentedBar tabBar;
    protected HackyViewPager viewPager;
    protected TabPagerAdapter pagerAdapter;
    protected View dividerView;
    protected View dividerView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        tabBar = (SegmentedBar) findViewById(R.id.tab_bar);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        dividerView = findViewById(R.id.view_divider);
        dividerView2 = findViewById(R.id.view_divider_2);
        if (!isLazyInit()) {
            initTabs();
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_base_tab;
    }

    /**
     * Whether the pages wait for initTabs() instead of being set up in onCreate.
     */
    protected boolean isLazyInit() {
        return false;
    }

    /**
     * Puts the pages into the pager and lets the tab bar follow it.
     */
    protected void initTabs() {
        if (pagerAdapter != null) {
            return;
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabBar.bindViewPager(viewPager);
    }

    /**
     * The page at the position, 0 or 1.
     */
    protected abstract Fragment createFragment(int position);

    /**
     * Makes the pages from createFragment and remembers the tag each page's fragment got, so the
     * screen can find the live fragment through the fragment manager.
     */
    protected class TabPagerAdapter extends FragmentPagerAdapter {

        private final SparseArray<String> tags = new SparseArray<String>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public String getTagByPosition(int position) {
            return tags.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment the manager already holds comes back without getItem; its tag is recorded
            // either way.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            tags.put(position, fragment.getTag());
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
