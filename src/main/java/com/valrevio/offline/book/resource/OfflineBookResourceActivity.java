/*
 * Shows the offline resources downloaded for one book as pages in a pager, one page for each
 * resource type that DownloadManager reports for that book, in the order video, audio, document. A
 * segmented bar is bound to the pager, with one button per page. The fragment on the visible page
 * is held as delegate, and onClick forwards navigation-bar and bottom-bar taps to it. Fragments
 * call back through fragmentListener to redraw the title, edit button and bottom bar. A
 * ResourceDeleteEvent received through EventBus removes the page and button of a type once it is
 * deleted.
 */
package com.valrevio.offline.book.resource;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.download.DownloadManager;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.adapter.FavoritePagerAdapter;
import com.valrevio.kdtk.activity.OfflineFragmentActivity;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.event.ResourceDeleteEvent;
import com.valrevio.kdtk.fragment.OfflineDownloadFragment;
import com.valrevio.kdtk.edit.EditableFragment;
import com.valrevio.kdtk.offline.OfflineActivity;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.view.DeleteBottomBar;
import com.valrevio.kdtk.view.OfflineNaviBar;
import com.valrevio.widget.SegmentedBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OfflineBookResourceActivity extends BaseActivity3 implements View.OnClickListener {

    /**
     * Values carried in the "type" extra; onCreate falls back to TYPE_DEFAULT when the extra is
     * absent.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_SECOND = 1;

    private Long bookId;
    private String bookName;
    private SegmentedBar segmentedBar;
    /**
     * The fragment of the visible page and the receiver of every click in onClick; it stays null
     * when setupFragments finds no resource type.
     */
    protected EditableFragment delegate;
    /**
     * Fragments call these methods to drive the shared bars; the delegate is attached with
     * setDelegate whenever a page becomes current.
     */
    protected OfflineFragmentActivity.FragmentCallback fragmentListener = new OfflineFragmentActivity.FragmentCallback() {

        @Override
        public void toggle(String toggleStatus, boolean isShow) {
            // While edit mode is shown, the back button is hidden, segment switching is disabled
            // and the pager is locked, so a selection cannot move to another page mid-edit.
            naviBar.renderEdit(toggleStatus);
            naviBar.setBackVisible(!isShow);
            segmentedBar.setSegmentEnable(!isShow);
            viewPager.setLocked(isShow);
        }

        @Override
        public void renderBottomBar(int selectedNumber, int selectableNumber) {
            bottomBar.render(selectedNumber, selectableNumber);
        }

        @Override
        public void renderBottomDelete() {
            bottomBar.renderDelete();
        }

        @Override
        public void renderBottomAllStart() {
            bottomBar.renderAllStart();
        }

        @Override
        public void renderBottomStorage() {
            bottomBar.renderStorage();
        }

        @Override
        public void startOfflineIngFragment() {

        }

        @Override
        public void startBookDetailFragment(Long bookId, String bookName) {

        }

        @Override
        public void renderTitle(String titleText) {
            naviBar.renderTitle(titleText);
        }

        @Override
        public void renderEdit(boolean isShow) {
            // Routes through renderEdit2, so a subclass that overrides renderEdit2 changes this
            // callback too.
            OfflineBookResourceActivity.this.renderEdit2(isShow);
        }
    };
    protected OfflineNaviBar naviBar;

    /**
     * 修正显示编辑按钮
     */
    protected void renderEdit2(boolean isShow) {
        naviBar.renderEdit(isShow);
        // Showing or hiding the edit button also puts the bottom bar back in storage mode.
        bottomBar.renderStorage();
    }

    protected DeleteBottomBar bottomBar;
    private View dividerView;
    private View dividerView2;
    protected int type;
    private BookResourceFragment currentFragment;
    private FavoritePagerAdapter pagerAdapter;
    private HackyViewPager viewPager;

    /**
     * Only the "type" extra is set here, so initViews reads a bookId of 0 and a null bookName from
     * an intent built by this method.
     */
    public static void startActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, OfflineBookResourceActivity.class);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", TYPE_DEFAULT);
        setContentView(R.layout.activity_offline_detail);

        // Registration lets onEvent receive ResourceDeleteEvent; onDestroy unregisters to balance
        // it.
        EventBus.register(this);
    }

    @Override
    protected void initViews() {
        dividerView = findViewById(R.id.view_divider);
        dividerView2 = findViewById(R.id.view_divider_2);

        // Read before setupFragments, which passes both values to every page fragment.
        bookId = getIntent().getLongExtra("bookId",0L);
        bookName = getIntent().getStringExtra("bookName");

        bottomBar = (DeleteBottomBar) findViewById(R.id.bar_bottom);
        naviBar = (OfflineNaviBar) findViewById(R.id.view_navi);
        naviBar.bindActions(this);
        bottomBar.bindActions(this);

        bottomBar.renderStorage();
        segmentedBar = (SegmentedBar) findViewById(R.id.rg_file_filter);
        viewPager = (HackyViewPager) findViewById(R.id.viewpager);
        // The pager starts unlocked; toggle locks it only while edit mode is shown.
        viewPager.setLocked(false);
        // Builds the buttons and the adapter before the bar is bound to the pager.
        setupFragments();
        segmentedBar.bindViewPager(viewPager);
        segmentedBar.setOnSegmentChangeListener(new SegmentedBar.SegmentChangeListener() {
            @Override
            public void onSegmentChanged(int index) {
                // The page being left is reset before the new page takes over as delegate.
                delegate.reset();
                // Segment index equals page index because setupFragments adds buttons and
                // fragments in the same order.
                currentFragment = (BookResourceFragment) pagerAdapter.getItem(index);
                delegate = currentFragment;
                currentFragment.setDelegate(fragmentListener);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
    }

    /**
     * Creates all three fragments, but adds only those whose type is present, with a label list
     * kept in step. Example: types {SOUND, PDF} give pages [audio, doc], two buttons and a visible
     * bar, and audio becomes the delegate. An empty set leaves delegate null and the adapter
     * empty.
     */
    protected void setupFragments() {
        //音视频
        ArrayList<Fragment> resourceFragmentList = new ArrayList<Fragment>();
        BookResourceDetailFragment offlineBookDetailAudioFragment = BookResourceDetailFragment.newInstance(bookId,bookName);
        BookResourceListFragment offlineBookDetailVideoFragment = BookResourceListFragment.newInstance(bookId,bookName);
        BookResourceDocFragment offlineBookDetailDocFragment = BookResourceDocFragment.newInstance(bookId,bookName);
        Collection<Integer> resourceTypeList = DownloadManager.getInstance().getAllOfflineBookResourceTypes(bookId);
        naviBar.renderEdit(false);
        List<String> resourceTypeNameList = new ArrayList<>();
        if (resourceTypeList.contains(ResourceDTO.RESOURCE_TYPE_VIDEO)) {
            resourceFragmentList.add(offlineBookDetailVideoFragment);
            resourceTypeNameList.add(getString(R.string._video));
        }
        if (resourceTypeList.contains(ResourceDTO.RESOURCE_TYPE_SOUND)) {
            resourceFragmentList.add(offlineBookDetailAudioFragment);
            resourceTypeNameList.add(getString(R.string.audio));
        }
        if (resourceTypeList.contains(ResourceDTO.RESOURCE_TYPE_PDF)) {
            resourceFragmentList.add(offlineBookDetailDocFragment);
            resourceTypeNameList.add(getString(R.string.doc));
        }
        // The bar and both dividers are shown only when there is more than one type to switch
        // between.
        segmentedBar.setBarVisible(resourceTypeNameList.size() > 1, dividerView, dividerView2);
        segmentedBar.addButtons(resourceTypeNameList);
        if (resourceFragmentList.size() > 0) {
            currentFragment = (BookResourceFragment) resourceFragmentList.get(0);
            delegate = currentFragment;
            currentFragment.setDelegate(fragmentListener);
        }
        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager(), resourceFragmentList);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Drops the page of a type whose resources were deleted; when only one page remains, the event
     * is ignored, so the pager never empties. The position is looked up by button label because
     * earlier removals shift indices.
     */
    public void onEvent(ResourceDeleteEvent resourceDeleteEvent) {
        if (pagerAdapter.getCount() == 1) {
            return;
        }
        int position = -1;
        if (resourceDeleteEvent.resourceType == ResourceDTO.RESOURCE_TYPE_VIDEO.intValue()) {
            position = segmentedBar.getButtonIndexByText(getString(R.string._video));
        } else if (resourceDeleteEvent.resourceType == ResourceDTO.RESOURCE_TYPE_SOUND.intValue()) {
            position = segmentedBar.getButtonIndexByText(getString(R.string.audio));
        } else if (resourceDeleteEvent.resourceType == ResourceDTO.RESOURCE_TYPE_PDF.intValue()) {
            position = segmentedBar.getButtonIndexByText(getString(R.string.doc));
        }
        // Position stays -1 for an unknown type or a label no longer in the bar, so nothing is
        // removed.
        if (position > -1 && position < pagerAdapter.getCount()) {
            pagerAdapter.removeItem(position);
            segmentedBar.removeButton(position);
            // Once a single button remains, the bar and its dividers are hidden.
            segmentedBar.setBarVisible(segmentedBar.getButtonSize() > 1, dividerView,dividerView2);
            // With one page left, that page becomes the delegate and is reset, because the segment
            // listener will not fire again to attach it.
            if (pagerAdapter.getCount() == 1) {
                currentFragment = (BookResourceFragment) pagerAdapter.getItem(0);
                delegate = currentFragment;
                currentFragment.setDelegate(fragmentListener);
                delegate.reset();
            } else {
                // Example: pages [video, audio, doc]; deleting video (position 0) leaves two, and
                // the pager moves to index 1, the last page. Deleting audio (position 1) moves it
                // to index 0.
                if (position == 0) {
                    viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
                } else {
                    viewPager.setCurrentItem(position - 1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // With no pages there is no delegate, so every tap is ignored.
        if (delegate == null) {
            return;
        }
        if (R.id.tv_right == v.getId()) {
            delegate.toggle();
        } else if (R.id.btn_selected_all == v.getId()) {
            delegate.onAllSelected();
        } else if (R.id.btn_delete == v.getId()) {
            delegate.onDeleteClick();
        } else if (R.id.btn_all_start == v.getId()) {
            ((OfflineDownloadFragment) delegate).onAllStart();
        } else if (R.id.btn_all_pause == v.getId()) {
            ((OfflineDownloadFragment) delegate).onAllPause();
        }
    }
}
