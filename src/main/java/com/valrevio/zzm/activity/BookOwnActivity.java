/*
 * Lists the books and lessons the user has bought as tabs of a ViewPager switched by a
 * SegmentedBar. Loading runs in two stages. First, UserBooksService.bookownlist returns all owned
 * books, which are split into regular and click-read groups with one BookGridFragment per
 * non-empty group. Then UserOrderService.getBuyedLessons adds a lesson tab when any lessons exist.
 * The new tabs reach the adapter, the bar shows for two or more tabs, and the pager becomes
 * visible only after that second call succeeds. fragments and tabTitles are shared with the
 * adapter and rebuilt on each load, and every callback checks isRunning first.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.book.BookUtils;
import com.valrevio.favorite.LessonFavoriteFragment;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.kdtk.ormlite.Book;
import com.valrevio.kdtk.sdk.service.UserBooksService;
import com.valrevio.kdtk.sdk.service.UserOrderService;
import com.valrevio.widget.SegmentedBar;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookGridFragment;

import java.util.ArrayList;
import java.util.List;

public class BookOwnActivity extends BaseActivity3 {

    /**
     * Handed to the pager adapter in initData, then cleared and refilled on each load, with
     * notifyDataSetChanged called after each change.
     */
    private ArrayList<Fragment> fragments;

    private SegmentedBar segmentedBar;

    private ViewPager viewPager;

    private LinearLayout emptyLayout;

    private FavoritePagerAdapter pagerAdapter;

    /**
     * Tab labels kept in the same order as fragments, so label i names page i.
     */
    private List<String> tabTitles;

    private LoadingDataTipsView loadingTips;

    private View dividerTop;
    private View dividerBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_book_own);
        dividerTop = findViewById(R.id.view_divider);
        dividerBottom = findViewById(R.id.view_divider_2);
        loadBooks();
    }

    /**
     * Starts the first load: shows the loading tip, keeps the pager hidden until both stages
     * finish, and requests the owned-book list.
     */
    private void loadBooks() {
        loadingTips.showLoading();
        viewPager.setVisibility(View.GONE);
        UserBooksService userBooksService = (UserBooksService) BeanManager.getBean(UserBooksService.class);
        userBooksService.bookownlist(new BookOwnLoadCallback());
    }

    @Override
    protected void setupPager() {
        super.setupPager();
        viewPager.setAdapter(pagerAdapter);
        segmentedBar.bindViewPager(viewPager);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitleText(getString(R.string.has_buy));

        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        segmentedBar = (SegmentedBar) findViewById(R.id.rg_books_filter);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        loadingTips = (LoadingDataTipsView) findViewById(R.id.network_error_tips);
        // Tapping the tip after an error retries the whole two-stage load, starting again from the
        // owned-book request.
        loadingTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingTips.showLoading();
                UserBooksService userBooksService = (UserBooksService) BeanManager.getBean(UserBooksService.class);
                userBooksService.bookownlist(new BookOwnLoadCallback());
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), fragments);
    }

    class BookOwnLoadCallback implements INetDataHandler<List<BookDTO>> {

        @Override
        public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
            if (isRunning) {
                loadingTips.showError();
            }
            return false;
        }

        @Override
        public void bizSuccess(List<BookDTO> books) {
            if (isRunning) {
                loadingTips.hide();
                // Old tabs are cleared and the adapter is notified before rebuilding, so a retry
                // does not stack new pages on top of those already shown.
                fragments.clear();
                tabTitles.clear();
                pagerAdapter.notifyDataSetChanged();
                if (books != null && books.size() > 0) {
                    List<Book> myBooks = BookUtils.makeBooksFromBookDtos(books);
                    List<Book> normalBooks = new ArrayList<Book>();
                    List<Book> clickReadBooks = new ArrayList<Book>();

                    // 将我的书分组（从服务器获取的是全部的图书，这部分需要按照是否是点读书进行拆分）
                    for (Book book : myBooks) {
                        if (book.isClickRead()) {
                            clickReadBooks.add(book);
                        } else {
                            normalBooks.add(book);
                        }
                    }

                    // 按照正常书和点读书分两组
                    if (normalBooks.size() > 0 && clickReadBooks.size() > 0) {
                        tabTitles.add(getString(R.string.book_resource));
                        tabTitles.add(getString(R.string.clickread_book));
                        fragments.add(BookGridFragment.getInstance(normalBooks));
                        fragments.add(BookGridFragment.getInstance(clickReadBooks));

                    } else if (normalBooks.size() > 0) {
                        tabTitles.add(getString(R.string.book_resource));
                        fragments.add(BookGridFragment.getInstance(normalBooks));

                    } else {
                        tabTitles.add(getString(R.string.clickread_book));
                        fragments.add(BookGridFragment.getInstance(clickReadBooks));
                    }
                }

                // The lesson request runs even when no books came back, so a user who owns only
                // lessons still gets a tab.
                UserOrderService userOrderService = (UserOrderService) BeanManager.getBean(UserOrderService.class);
                userOrderService.getBuyedLessons(new INetDataHandler<List<LessonDTO>>() {

                    @Override
                    public void bizSuccess(List<LessonDTO> lessonDTOs) {
                        if (isRunning) {
                            if (lessonDTOs != null && lessonDTOs.size() > 0) {
                                tabTitles.add(getString(R.string.lesson));
                                fragments.add(LessonFavoriteFragment.newInstance(lessonDTOs));
                            }

                            pagerAdapter.notifyDataSetChanged();
                            // With zero or one tab, the bar and both dividers are hidden; buttons
                            // are added only for two or more tabs, e.g. books plus lessons.
                            if (fragments.size() <= 1) {
                                segmentedBar.setBarVisible(false, dividerTop, dividerBottom);
                            } else {
                                segmentedBar.setBarVisible(true, dividerTop, dividerBottom);
                                segmentedBar.addButtons(tabTitles);
                            }

                            // Zero tabs means neither books nor lessons: the empty layout is
                            // shown, and the pager is still made visible below.
                            if (fragments.size() == 0) {
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                            viewPager.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<LessonDTO>> result, NetResponse<List<LessonDTO>> response) {
                        if (isRunning) {
                            loadingTips.showError();
                        }
                        return false;
                    }

                });
            }
        }

    }
}
