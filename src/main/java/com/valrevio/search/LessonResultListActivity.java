/*
 * Shows the lessons of a category on two pages, hottest and newest, switched by a segmented bar
 * bound to a ViewPager. initView builds the bar, the pager and the adapter. The adapter creates
 * each page from the launch extras plus an orderBy value and gives it a TabSelectionChecker, so
 * the fragment can ask whether it is the page on screen. Selecting a page logs a tracking event
 * for that sort order.
 */
package com.valrevio.search;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.yt.ytdeep.client.dto.CatDTO;
import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.TabSelectionChecker;
import com.valrevio.search.fragment.LessonResultFragment;
import com.valrevio.widget.SegmentedBar;

public class LessonResultListActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private SegmentedBar orderBar;
    private LessonPagerAdapter pagerAdapter;
    
    /**
     * Returns true when the pager's current index equals checkTag. For example, with the newest
     * page on screen getCurrentItem is 1, so only checkTag 1 gives true.
     */
    private TabSelectionChecker pageSelectionChecker = new TabSelectionChecker() {

        @Override
        public boolean isCurrentPage(int checkTag) {
            return viewPager.getCurrentItem() == checkTag;
        }

    };
    
    @Override
    @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_result_list);
    }

    @Override
    protected void initView() {
    	// The title comes from the category's name, and the generic lesson-list title is used when
    	// the category or its name is missing.
    	CatDTO catDTO = (CatDTO) getIntent().getSerializableExtra("catDTO");
        if (catDTO != null && !TextUtils.isEmpty(catDTO.getName())) {
            setTitleText(catDTO.getName());
        } else {
            setTitleText(getString(R.string.title_lesson_list));
        }
        
    	View mDividerOne = findViewById(R.id.view_divider);
        View mDividerTwo = findViewById(R.id.view_divider_2);
        orderBar = (SegmentedBar) findViewById(R.id.rg_books_order);
        orderBar.setBarVisible(true, mDividerOne, mDividerTwo);
        orderBar.addButtons(getString(R.string.hottest), getString(R.string.newest));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new LessonPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        orderBar.bindViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
        // Fragments restored by the FragmentManager need the checker again
        pagerAdapter.attachListener(pagerAdapter.findFragment(0));
        // On a fresh start neither page exists yet, so findFragment returns null and
        // attachListener does nothing. In that case getItem attaches the checker when it creates
        // each page.
        pagerAdapter.attachListener(pagerAdapter.findFragment(1));
    }
    
    @Override
    public void onPageScrollStateChanged(int state) { }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override
    public void onPageSelected(int position) {
    	 // Any position beyond 1 maps to the newest action, but with getCount at 2 only positions
    	 // 0 and 1 occur.
    	 Integer pageAction;
         switch (position) {
         case 0:
             pageAction = EventDetailDTO.ACTION_CLICK_LESSONCATEGORY_HOT;
             break;
         case 1:
             pageAction = EventDetailDTO.ACTION_CLICK_LESSONCATEGORY_NEW;
             break;
         default:
             pageAction = EventDetailDTO.ACTION_CLICK_LESSONCATEGORY_NEW;
             break;
         }
         // Only the action is logged; the id and name arguments are null.
         EventTracker.getInstance().logEvent(pageAction, (Long)null, (String)null);
    }
    
    private class LessonPagerAdapter extends FragmentPagerAdapter {

        /**
         * Kept so findFragment can look up pages this adapter's manager already holds.
         */
        private FragmentManager fragmentManager;

        LessonPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Each page gets its own Bundle copied from the launch extras, so the orderBy put for
            // one page does not change the other page's arguments.
            Bundle params = new Bundle(getIntent().getExtras());
            switch (position) {
                case 0:
                    fragment = new LessonResultFragment();
                    params.putString("orderBy", "hot");
                    break;
                case 1:
                    fragment = new LessonResultFragment();
                    params.putString("orderBy", "new");
                    break;
                // Positions other than 0 and 1 return null, which getCount keeps from being
                // requested.
                default:
                    break;
            }
            if (fragment != null) {
                fragment.setArguments(params);
                attachListener((LessonResultFragment) fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
        
        /**
         * Looks up the page by the tag FragmentTags builds from the pager id and the position, and
         * returns null when no fragment has that tag.
         */
        private LessonResultFragment findFragment(int itemId) {
            return (LessonResultFragment) fragmentManager.findFragmentByTag(FragmentTags.makeFragmentName(R.id.viewpager, itemId));
        }

        private void attachListener(LessonResultFragment fragment) {
            if (fragment != null) {
                fragment.setSelectionChecker(pageSelectionChecker);
            }
        }

    }
    
}
