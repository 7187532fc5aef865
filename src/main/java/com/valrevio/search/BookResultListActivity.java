/*
 * Lists the books of a category in a ViewPager of search-result pages, with a segmented bar to
 * switch between them. The first page sorts by recommendation, and a second page sorting by newest
 * is added only when a category came with the launch. start packs the category and its name into
 * the Intent, onCreate reads optional tracking params, and initView sets the title, finds the
 * views and builds the pages. bindPager links the bar to the pager and uses the orderBar that
 * initView assigns. A book click on any page opens the book detail.
 */
package com.valrevio.search;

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
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.adapter.FragmentListPagerAdapter;
import com.valrevio.kdtk.module.ModuleParams;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.search.fragment.SearchResultFragment;
import com.valrevio.widget.SegmentedBar;

import java.util.ArrayList;

public class BookResultListActivity extends BaseActivity {
    private ViewPager viewPager;
    private SegmentedBar orderBar;
    private ArrayList<Fragment> fragments;
    private FragmentListPagerAdapter pagerAdapter;
    private ModuleParams moduleParams;
    private SearchResultFragment recommendFragment, newestFragment;
    private View divider, secondDivider;
    /**
     * One listener is shared by both pages, so a click behaves the same whatever the sort order.
     */
    private SearchResultFragment.SearchResultListener resultListener = new SearchResultFragment.SearchResultListener() {

        @Override
        public void onBookClick(BookDTO bookDTO) {
            ContentNavigator.openBookDetail(BookResultListActivity.this, bookDTO, false, "bookdetail");
            if (moduleParams != null) {
                // The event is logged only when a "moduleParams" extra was passed, and start never
                // puts one, so launches through start log nothing here.
                EventTracker.getInstance().logEvent(moduleParams.getResActionClick(), moduleParams.getResWithType(bookDTO.getId()), 
                        moduleParams.getResWithType(bookDTO.getName()));
            }
        }

        @Override
        public void onLessonClick(LessonDTO lesson) {

        }

    };

    /**
     * catDTO must not be null, since its name is read right away for the title extra.
     */
    public static void start (Context context, CatDTO catDTO) {
        Intent intent = new Intent(context, BookResultListActivity.class);
        intent.putExtra("catDTO", catDTO);
        intent.putExtra("title", catDTO.getName());
        context.startActivity(intent);
    }
    
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.moduleParams = (ModuleParams) getIntent().getSerializableExtra("moduleParams");
        setContentView(R.layout.activity_book_result_list);
    }

	@Override
	protected void bindPager() {
		super.bindPager();
		orderBar.bindViewPager(viewPager);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Instance state is not saved
    }

    public void setupFragments () {
        fragments = new ArrayList<Fragment>();
        recommendFragment = new SearchResultFragment();
        recommendFragment.setResultListener(resultListener);
        recommendFragment.setLoadOnStart(false);
        // Arguments start from the launch extras, so catDTO and title reach the fragment along
        // with the order type. A new Bundle covers launches that have no extras.
        Bundle recommendBundle = getIntent().getExtras();
        if (recommendBundle == null) {
            recommendBundle = new Bundle();
        }
        recommendBundle.putString("orderType", "recommend");
        recommendBundle.putInt("searchActionType", 16);
        recommendFragment.setArguments(recommendBundle);
        fragments.add(recommendFragment);
        
        newestFragment = new SearchResultFragment();
        newestFragment.setResultListener(resultListener);
        newestFragment.setLoadOnStart(false);
        // Without a catDTO extra, only the recommend page is added, and the bar gets no buttons
        // and is never made visible here.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("catDTO")) {
        	orderBar.setBarVisible(true, divider, secondDivider);
        	orderBar.addButtons(getString(R.string.hottest), getString(R.string.newest));
            Bundle newestBundle = getIntent().getExtras();
            if (newestBundle == null) {
                newestBundle = new Bundle();
            }
            newestBundle.putString("orderType", "id");
            newestBundle.putInt("searchActionType", 16);
            newestFragment.setArguments(newestBundle);
            fragments.add(newestFragment);
        }
        
        // The adapter pages through whatever the list holds: one fragment, or two with recommend
        // at index 0 and newest at index 1.
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void initView() {
        // start sets this to the category name. A missing or empty title falls back to the generic
        // book-list title.
        String title = getIntent().getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            setTitleText(getString(R.string.title_book_list));
        }  else {
        	setTitleText(title);
        }
        divider = findViewById(R.id.view_divider);
        secondDivider = findViewById(R.id.view_divider_2);
        orderBar = (SegmentedBar) findViewById(R.id.rg_books_order);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupFragments();
    }
}
