/*
 * Shows one book's notes as swipeable pages, a book-note page and a video-note page, and adds each
 * page only once its note count is above zero. Fragments restored by the fragment manager are
 * picked up first in onCreate, and initData creates only the ones still missing, so each page has
 * a single instance. Count queries run on the IO scheduler and come back on the main thread, and
 * their subscriptions are kept in one composite that is dropped in onDestroy. The fragments list
 * backs the pager adapter, and after every change updateMainView sets the title bar, the empty
 * view and the tab indicator. Edit, select-all and delete actions go to the page currently shown,
 * or to the video page's current child.
 */
package com.valrevio.zzm.note;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.view.EditBottomBarView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.note.event.NoteEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NoteListActivity extends BaseActivity3 {


    private ImageView backView;
    private View searchView;
    private View addView;
    private TextView titleView;
    private ImageView editView;
    private ImageView orderView;
    private TextView cancelEditView;

    private TextView emptyAddView;
    private View emptyView;

    private PageAdapter pagerAdapter;
    private HackyViewPager viewPager;

    private EditBottomBarView editBottomBar;
    private PagerTabIndicator pageIndicator;
    private OrderMenu orderMenu;

    private Long bookId;

    private BookNoteFragment bookNoteFragment;
    private VideoNoteFragment videoNoteFragment;
    private SimpleVideoNoteFragment simpleVideoNoteFragment;
    private ComplexVideoNoteFragment complexVideoNoteFragment;

    /**
     * Ordered pages behind the pager adapter: the book page is always inserted at index 0 and the
     * video page is appended, so when both exist the book page comes first.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private NoteRepository noteRepository;
    /**
     * Only read and written through the getter and setter below; no code in this class branches on
     * it.
     */
    private boolean canDisplaySearch = true;
    // 0: default mode, 1: multi-select edit mode
    private int editMode = 0;
    /**
     * Holds the count queries so onDestroy can drop their callbacks before they reach views that
     * are gone.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
        // A missing extra yields -1, and that value is passed as-is to every repository query and
        // navigation call.
        bookId = getIntent().getLongExtra("bookId", -1);
        // Runs before setContentView so references to restored fragments exist before any view
        // setup needs them.
        initFragments();
        setContentView(R.layout.activity_note_list);
    }

    /**
     * After recreation the fragment manager has already restored the pages, so reusing them here
     * keeps initData from creating duplicates. Video child pages live in the video page's child
     * manager, so that manager is searched separately. Exceptions are only printed, and any
     * reference not found stays null for initData to fill in.
     */
    private void initFragments() {
        try {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null){
                for (int i = 0; i < fragments.size(); i++) {
                    Fragment fragment = fragments.get(i);
                    if (fragment instanceof BookNoteFragment) {
                        bookNoteFragment = (BookNoteFragment) fragment;
                    } else if (fragment instanceof VideoNoteFragment) {
                        videoNoteFragment = (VideoNoteFragment) fragment;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (null != videoNoteFragment) {
            try {
                List<Fragment> fragments = videoNoteFragment.getChildFragmentManager().getFragments();
                if (fragments != null){
                    for (int i = 0; i < fragments.size(); i++) {
                        Fragment fragment = fragments.get(i);
                        if (fragment instanceof SimpleVideoNoteFragment) {
                            simpleVideoNoteFragment = (SimpleVideoNoteFragment) fragment;
                        } else if (fragment instanceof ComplexVideoNoteFragment) {
                            complexVideoNoteFragment = (ComplexVideoNoteFragment) fragment;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initViews() {
        backView = (ImageView) findViewById(R.id.img_back);
        searchView = findViewById(R.id.rl_search);
        pageIndicator = (PagerTabIndicator) findViewById(R.id.page_indicator);
        addView = findViewById(R.id.rl_add);
        editBottomBar = (EditBottomBarView) findViewById(R.id.view_edit);
        titleView = (TextView) findViewById(R.id.tv_title);
        editView = (ImageView) findViewById(R.id.iv_edit);
        orderView = (ImageView) findViewById(R.id.iv_order);
        cancelEditView = (TextView) findViewById(R.id.tv_cancel_edit);
        emptyAddView = (TextView) findViewById(R.id.tv_empty_add);
        emptyView = findViewById(R.id.ll_empty);
        orderMenu = (OrderMenu) findViewById(R.id.order_menu);
        viewPager = (HackyViewPager) findViewById(R.id.view_pager);
        // The adapter reads the shared fragments list, which is still empty here, so the pager
        // starts with no pages until noteCountChanged fills it.
        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setLocked(false);
        // Two titles for the book and video tabs, in the same order as the pages when both are
        // present.
        pageIndicator.setTitle(new String[]{"图书", "视频"});
        pageIndicator.setViewPager(viewPager);
        pageIndicator.initPosition();
    }

    @Override
    protected void initData() {
        if (null == bookNoteFragment) {
            bookNoteFragment = new BookNoteFragment();
        }
        if (null == videoNoteFragment) {
            videoNoteFragment = new VideoNoteFragment();
        }
        if (null == simpleVideoNoteFragment) {
            simpleVideoNoteFragment = new SimpleVideoNoteFragment();
        }
        if (null == complexVideoNoteFragment) {
            complexVideoNoteFragment = new ComplexVideoNoteFragment();
        }
        // The repository must exist before the two queries below, which call it from their
        // background callables.
        noteRepository = new NoteRepositoryImpl();
        queryNoteCount();
        refreshNoteCount();
        // The sync callback is empty, so the pages and title shown come only from the two queries
        // above.
        noteRepository.syncNoteWithServer(bookId, new NoteSyncCallback() {
            @Override
            public void onNoteSyncResultCallback() {

            }
        });
    }

    @Override
    protected void bindListeners() {
        searchView.setOnClickListener(clickListener);
        orderView.setOnClickListener(clickListener);
        editView.setOnClickListener(clickListener);
        cancelEditView.setOnClickListener(clickListener);
        addView.setOnClickListener(clickListener);
        editBottomBar.setOnClickListener(clickListener);
        emptyAddView.setOnClickListener(clickListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab indicator in step when the page changes by swiping rather than by
                // tapping a tab.
                pageIndicator.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Type 1 refreshes the title count, and when its target type is 1 it also inserts the book
     * page and jumps to it. Types 3 and 6 only refresh the title, so the page list stays unchanged
     * for them. Any other type is ignored.
     */
    public void onEvent(NoteEvent event) {
        switch (event.getType()) {
            case 1:
                refreshNoteCount();
                if (1 == event.getTargetType()) {
                    addBookNoteFragment();
                    // Index 0 is the book page because addBookNoteFragment always inserts it at
                    // the front.
                    viewPager.setCurrentItem(0);
                }
                break;
            case 3:
            case 6:
                refreshNoteCount();
                break;
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.rl_search:
                    BookNavigator.toNoteSearchActivity(NoteListActivity.this, bookId);
                    break;
                case R.id.iv_order:
                    orderMenu.show();
                    break;
                case R.id.iv_edit:
                case R.id.tv_cancel_edit:
                    toggleEditMode();
                    break;
                case R.id.rl_add:
                case R.id.tv_empty_add:
                    // Logs the click before opening the editor with no existing note, targeting
                    // this book with the book target type.
                    EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_NOTE_XINJIAN, bookId, null);
                    BookNavigator.toNoteEditActivity(NoteListActivity.this, null, bookId, UserNoteDTO.USERNOTE_TARGETTYPE_BOOK);
                    break;
                case R.id.btn_delete:
                    batchDelete2();
                    break;
                case R.id.btn_selected_all:
                    batchSelectAll();
                    break;
            }

        }
    };

    /**
     * Flips editMode between 0 and 1, then has the current page toggle its own list. For the video
     * page the call goes to its current child, which must be a NoteListFragment. With no pages
     * getCurrentFragment has no item to return, but updateMainView hides the edit button in that
     * case.
     */
    private void toggleEditMode() {
        if (editMode == 0) {
            editMode = 1;
        } else if (editMode == 1) {
            editMode = 0;
        }
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BookNoteFragment) {
            ((BookNoteFragment) fragment).toggleEditModel();
        }
        if (fragment instanceof VideoNoteFragment) {
            VideoNoteFragment f = (VideoNoteFragment) fragment;
            NoteListFragment child = (NoteListFragment) f.getChild();
            child.toggleEditModel();
        }
    }


    /**
     * Both counts are read in one background call, and noteCountChanged then runs on the main
     * thread. Errors are swallowed, so the pages stay as they were.
     */
    public void queryNoteCount() {
        final Long userId = UserManager.getInstance().getUserId();
        Subscription subscribe = Single.fromCallable(new Callable<NoteCount>() {
            @Override
            public NoteCount call() throws Exception {
                NoteCount count = new NoteCount();
                count.setBookCount(noteRepository.queryNoteCountByBookId(userId, bookId, UserNoteDTO.USERNOTE_TARGETTYPE_BOOK));
                count.setVideoCount(noteRepository.queryNoteCountByBookId(userId, bookId, UserNoteDTO.USERNOTE_TARGETTYPE_VIDEO));
                return count;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<NoteCount>() {
            @Override
            public void onSuccess(NoteCount noteCount) {
                noteCountChanged(noteCount);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
        subscriptions.add(subscribe);
    }

    /**
     * Only adds pages, so a count of zero never removes a page that is already present. When the
     * video page is added, its child is picked from the stored order type: 1 chooses the simple
     * child and 2 the complex one, while any other value leaves the child unset. Example: book
     * count 3 and video count 0 gives fragments [book], a size of 1, and a hidden indicator.
     */
    public void noteCountChanged(NoteCount count) {
        if (count.getBookCount() > 0 && !fragments.contains(bookNoteFragment)) {
            // 不包含图书笔记则添加
            fragments.add(0, bookNoteFragment);
        }
        if (count.getVideoCount() > 0 && !fragments.contains(videoNoteFragment)) {
            // 不包含视频笔记则添加
            fragments.add(videoNoteFragment);
            int orderType = getOrderType();
            switch (orderType) {
                case 1:
                    videoNoteFragment.setChild(simpleVideoNoteFragment);
                    break;
                case 2:
                    videoNoteFragment.setChild(complexVideoNoteFragment);
                    break;
            }
        }
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt here, which keeps
        // positions right after an insert at index 0.
        pagerAdapter.notifyDataSetChanged();
        updateMainView();
    }

    /**
     * Chooses the header state from the page count: with 0 pages the empty view shows, order and
     * edit are hidden and the title is reset, with 1 page the tab indicator is hidden, and with 2
     * pages it is shown. The indicator is left untouched when there are 0 pages.
     */
    public void updateMainView() {
        switch (fragments.size()) {
            case 0:
                setEmptyVisible(true);
                setOrderVisible(false);
                setEditVisible(false);
                titleView.setText("笔记");
                break;
            case 1:
                setEmptyVisible(false);
                setIndicatorVisible(false);
                setOrderVisible(true);
                setEditVisible(true);
                break;
            case 2:
                setEmptyVisible(false);
                setIndicatorVisible(true);
                setOrderVisible(true);
                setEditVisible(true);
                break;
        }
    }

    /**
     * 选中全部
     */
    private void batchSelectAll() {
        // Does nothing for a page that is neither a book page nor a video page.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BookNoteFragment) {
            ((BookNoteFragment) fragment).batchSelect();
        }
        if (fragment instanceof VideoNoteFragment) {
            VideoNoteFragment f = (VideoNoteFragment) fragment;
            NoteListFragment child = (NoteListFragment) f.getChild();
            child.batchSelect();
        }
    }

    /**
     * 批量删除
     */
    private void batchDelete2() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BookNoteFragment) {
            ((BookNoteFragment) fragment).batchDelete();
        }
        if (fragment instanceof VideoNoteFragment) {
            VideoNoteFragment f = (VideoNoteFragment) fragment;
            NoteListFragment child = (NoteListFragment) f.getChild();
            child.batchDelete();
        }
    }

    /**
     * 刷新总笔记数
     */
    private void refreshNoteCount() {
        final Long userId = UserManager.getInstance().getUserId();
        // Returns the total across both target types, so the title can show a count even while
        // only one page is present.
        Subscription subscribe = Single.fromCallable(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                return noteRepository.queryNoteTotalCountByBookId(userId, bookId);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long count) {
                // For example, a count of 5 gives "笔记(5)", while 0 gives the bare title.
                titleView.setText((count == 0) ? "笔记" : "笔记(" + count + ")");
            }
        });
        subscriptions.add(subscribe);
    }

    private void setIndicatorVisible(boolean flag) {
        pageIndicator.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    /**
     * The add button is the inverse of the empty view, and search is only ever hidden here:
     * passing false leaves its visibility unchanged.
     */
    private void setEmptyVisible(boolean flag) {
        emptyView.setVisibility(flag ? View.VISIBLE : View.GONE);
        addView.setVisibility(flag ? View.GONE : View.VISIBLE);
        if (flag) {
            searchView.setVisibility(View.GONE);
        }
    }

    private void setOrderVisible(boolean flag) {
        // While in edit mode the button stays hidden whatever the flag is, so a count change
        // cannot bring it back mid-edit.
        orderView.setVisibility((editMode == 0 && flag) ? View.VISIBLE : View.GONE);
    }

    private void setEditVisible(boolean flag) {
        editView.setVisibility((editMode == 0 && flag) ? View.VISIBLE : View.GONE);
    }

    /**
     * Serves the instances held in the fragments list rather than new ones, so the page objects
     * survive adapter rebuilds.
     */
    class PageAdapter extends FragmentStatePagerAdapter {


        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces the pager to drop and re-add every page on each data change, because
            // inserting the book page at index 0 shifts all positions.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * 更新编辑底部栏的显示状态
     */
    public void updateEditBar(int select, int total) {
        editBottomBar.render(select, total);
    }

    public boolean getCanDisplaySearch() {
        return canDisplaySearch;
    }

    public void setCanDisplaySearch(boolean canDisplaySearch) {
        this.canDisplaySearch = canDisplaySearch;
    }

    public View getSearchView() {
        return searchView;
    }

    public View getAddView() {
        return addView;
    }

    public Long getBookId() {
        return bookId;
    }

    public Fragment getCurrentFragment() {
        // Indexes the list with the pager's position, so there must be at least one page.
        return fragments.get(viewPager.getCurrentItem());
    }

    public void addBookNoteFragment() {
        if (!fragments.contains(bookNoteFragment)) {
            fragments.add(0, bookNoteFragment);
            pagerAdapter.notifyDataSetChanged();
            updateMainView();
        }
    }

    public void removeBookNoteFragment() {
        if (fragments.contains(bookNoteFragment)) {
            fragments.remove(bookNoteFragment);
            pagerAdapter.notifyDataSetChanged();
            updateMainView();
        }
    }

    /**
     * Appends the video page if it is absent, but switches its child to the simple list only when
     * the stored order type is 1.
     */
    public void addSimpleVideoFragment() {
        if (!fragments.contains(videoNoteFragment)) {
            fragments.add(videoNoteFragment);
            pagerAdapter.notifyDataSetChanged();
            updateMainView();
        }
        if (getOrderType() == 1) {
            videoNoteFragment.replaceChild(simpleVideoNoteFragment);
        }
    }

    /**
     * Same as addSimpleVideoFragment, but switches to the complex child only when the stored order
     * type is 2.
     */
    public void addComplexVideoFragment() {
        if (!fragments.contains(videoNoteFragment)) {
            fragments.add(videoNoteFragment);
            pagerAdapter.notifyDataSetChanged();
            updateMainView();
        }
        if (getOrderType() == 2) {
            videoNoteFragment.replaceChild(complexVideoNoteFragment);
        }
    }

    public void removeVideoNoteFragment() {
        if (fragments.contains(videoNoteFragment)) {
            fragments.remove(videoNoteFragment);
            pagerAdapter.notifyDataSetChanged();
            updateMainView();
        }
    }

    /**
     * Unlocks both the pager and the tabs again, and renders the bar from the adapter's selection
     * before hiding it. The search view is not shown again here.
     */
    public void switchUItoDefaultModel(NoteListAdapter adapter) {
        editMode = 0;
        adapter.setModel(0);
        viewPager.setLocked(false);
        pageIndicator.setLocked(false);
        editBottomBar.render(adapter.getSelectSet().size(), adapter.getNoteSize());
        editBottomBar.setVisibility(View.GONE);
        cancelEditView.setVisibility(View.GONE);
        backView.setVisibility(View.VISIBLE);
        orderView.setVisibility(View.VISIBLE);
        editView.setVisibility(View.VISIBLE);
    }

    /**
     * Locks swiping and tab changes so the selection stays on one page, and hides the header
     * actions in favour of cancel and the bottom bar.
     */
    public void switchUItoEditModel() {
        editMode = 1;
        viewPager.setLocked(true);
        pageIndicator.setLocked(true);
        backView.setVisibility(View.GONE);
        orderView.setVisibility(View.GONE);
        editView.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        cancelEditView.setVisibility(View.VISIBLE);
        editBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the stored video ordering, which defaults to 1 (simple child) when nothing is saved.
     */
    protected int getOrderType() {
        return new SharedPreferenceUtil(this).getVal("video_order_type", 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing drops pending count callbacks so they never touch the views of a destroyed
        // activity.
        subscriptions.unsubscribe();
        EventBusUtil.unregister(this);
    }
}
