/*
 * Shows one book's offline resources as pages by type (video, audio, document), switched through a
 * segmented bar bound to a view pager. The current page fragment gets the delegate and drives the
 * navigation bar and bottom bar through it. Clicks on those bars come back through onClick to that
 * page. Delete events from EventRegistry remove the page for an emptied type and move the pager to
 * a neighbouring page.
 */
package com.valrevio.kdtk.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.activity.OfflineFragmentActivity;
import com.valrevio.kdtk.adapter.OfflinePagerAdapter;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.event.OfflineDeleteEvent;
import com.valrevio.kdtk.fragment.AudioFragment;
import com.valrevio.kdtk.fragment.DocFragment;
import com.valrevio.kdtk.fragment.OfflineDownloadFragment;
import com.valrevio.kdtk.fragment.OfflinePageFragment;
import com.valrevio.kdtk.fragment.VideoFragment;
import com.valrevio.kdtk.page.OfflinePage;
import com.valrevio.kdtk.sqlite.entity.ResourceIdentityEntity;
import com.valrevio.kdtk.util.EventRegistry;
import com.valrevio.kdtk.view.DeleteBottomBar;
import com.valrevio.kdtk.view.OfflineNaviBar;
import com.valrevio.offline.OfflineManager;
import com.valrevio.widget.SegmentedBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 下载详情界面
 */
public class OfflineDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * TYPE_DEFAULT is the value used when the launching intent carries no "type" extra.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_OTHER = 1;
	protected OfflineNaviBar naviBar;
	protected DeleteBottomBar deleteBar;
	protected int type;
	
	public static void startActivity(Activity activity, int type) {
		Intent intent = new Intent(activity, OfflineDetailActivity.class);		
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 传递数据的类型.
		type = getIntent().getIntExtra("type", TYPE_DEFAULT);
		setContentView(R.layout.activity_offline_detail);
		// Registration lets onEvent(OfflineDeleteEvent) receive delete events. It is matched by
		// the unregister call in onDestroy.
		EventRegistry.register(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/** 书籍id */
	private Long bookId;
	
	private String bookName;

	/** 分段控件 */
	private SegmentedBar segmentedBar;
	
	/**
	 * activePage is what onClick acts on, and every assignment sets it to the same fragment as
	 * selectedPage. It stays null when the book has no resource types, so clicks are then ignored.
	 */
	protected OfflinePage activePage;
	private OfflinePageFragment selectedPage;
	private AudioFragment audioFragment;
	private VideoFragment videoFragment;
	private DocFragment docFragment;
	
	/**
	 * A single delegate is handed to whichever page is current, so that page can update the
	 * navigation bar and bottom bar of this activity.
	 */
	protected OfflineFragmentActivity.ActionDelegate delegate = new OfflineFragmentActivity.ActionDelegate() {

		@Override
		public void renderEdit(boolean isShow) {
			setEditMode(isShow);
		}
		
		@Override
		public void toggle(String title, boolean isEdit) {
			naviBar.renderEdit(title);
			// 编辑模式下隐藏后退按钮.
			naviBar.setBackVisible(!isEdit);
			// 编辑模式下禁用分段控件.
			segmentedBar.setSegmentEnable(!isEdit);
			// 编辑模式下锁定左右滑动.
			viewPager.setLocked(isEdit);
		}

		@Override
		public void startOfflineIngFragment() {
		}

		@Override
		public void startBookDetailFragment(Long bookId, String bookName) {
		}

		@Override
		public void renderTitle(String bookName) {
			naviBar.renderTitle(bookName);
		}

		@Override
		public void renderBottomBar(int selectedSize, int total) {
			deleteBar.render(selectedSize, total);
		}

		@Override
		public void renderBottomDelete() {
			deleteBar.renderDelete();
		}

		@Override
		public void renderBottomAllStart() {
			deleteBar.renderAllStart();
		}

		@Override
		public void renderBottomStorage() {
			deleteBar.renderStorage();
		}
	};
	
	protected void setEditMode(boolean isShow){
		naviBar.renderEdit(isShow);
		deleteBar.renderStorage();
	}

    private HackyViewPager viewPager;
    private OfflinePagerAdapter pagerAdapter;

	@Override
	protected void initViews() {
		// bookId falls back to 0 when the intent has no "bookId" extra.
		bookId = getIntent().getLongExtra("bookId", 0);
		bookName = getIntent().getStringExtra("bookName");
		deleteBar = (DeleteBottomBar)findViewById(R.id.bar_bottom);
		naviBar = (OfflineNaviBar) findViewById(R.id.view_navi);
		naviBar.bindActions(this);
		deleteBar.bindActions(this);
		deleteBar.renderStorage();
		
		segmentedBar = (SegmentedBar)findViewById(R.id.rg_file_filter);
		viewPager = (HackyViewPager)findViewById(R.id.viewpager);
		viewPager.setLocked(false);
		// initPages renders into naviBar, segmentedBar and viewPager, so it must run after they
		// are looked up. It must also run before bindViewPager, so that the pager already has its
		// adapter.
		initPages();
        segmentedBar.bindViewPager(viewPager);
        segmentedBar.setOnSegmentChangeListener(new SegmentedBar.OnSegmentChangeListener() {
		    
			@Override
			public void onSegmentChanged(int checkedId) {
				// The outgoing page is reset before the delegate moves on. checkedId is used
				// directly as the adapter position.
				activePage.reset();
				selectedPage = (OfflinePageFragment) pagerAdapter.getItem(checkedId);
				activePage = selectedPage;
				selectedPage.setDelegate(delegate);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventRegistry.unregister(this);
	}

	private ArrayList<Fragment> fragments;

	/**
	 * 初始化小页面
	 */
	protected void initPages() {
		fragments = new ArrayList<Fragment>();
		audioFragment = AudioFragment.newInstance(bookId, bookName);
		videoFragment = VideoFragment.newInstance(bookId, bookName);
		docFragment = DocFragment.newInstance(bookId, bookName);
		// Only the resource type of each entry is used, to decide which pages exist.
		Map<String, ResourceIdentityEntity> entityMap = OfflineManager.getInstance().getAllOfflineBookDetailList(bookId);
		//记录资源类型数
		HashSet<Integer> resTypes = new HashSet<Integer>();
		Iterator<Map.Entry<String, ResourceIdentityEntity>> iter = entityMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ResourceIdentityEntity> entry = iter.next();
			ResourceIdentityEntity entity = entry.getValue();
			resTypes.add(entity.getResType());
		}
		naviBar.renderEdit(false);
		// With zero or one type there is nothing to switch between, so the bar is hidden.
		if (resTypes.size() <= 1) {
			segmentedBar.setVisibility(View.GONE);
		}
		List<String> buttonTexts = new ArrayList<String>();
		// Pages and button texts are added in the same fixed order (video, audio, doc), so button
		// index i matches adapter position i. onEvent relies on this when it looks up a page by
		// button text.
		if (resTypes.contains(ResourceDTO.RESOURCE_TYPE_VIDEO)) {
			fragments.add(videoFragment);
			buttonTexts.add(getString(R.string._video));
		}
		if (resTypes.contains(ResourceDTO.RESOURCE_TYPE_SOUND)) {
			fragments.add(audioFragment);
			buttonTexts.add(getString(R.string.audio));
		}
		if (resTypes.contains(ResourceDTO.RESOURCE_TYPE_PDF)) {
			fragments.add(docFragment);
			buttonTexts.add(getString(R.string.doc));
		}
		segmentedBar.addButtons(buttonTexts);
		// With no resource types the list is empty and activePage stays null.
		if (fragments.size() > 0) {
			selectedPage = (OfflinePageFragment) fragments.get(0);
			activePage = selectedPage;
			selectedPage.setDelegate(delegate);
		}
		pagerAdapter = new OfflinePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
	}

	/**
	 * 删除事件监听器
	 */
	public void onEvent(OfflineDeleteEvent event) {
		// While only one page remains, delete events are ignored, so the last page is never
		// removed.
		if (pagerAdapter.getCount() != 1) {
			int deletePageIndex = -1;
			if (event.resType == ResourceDTO.RESOURCE_TYPE_VIDEO.intValue()) {
				deletePageIndex = segmentedBar.getButtonIndexByText(getString(R.string._video));
			} else if (event.resType == ResourceDTO.RESOURCE_TYPE_SOUND.intValue()) {
				deletePageIndex = segmentedBar.getButtonIndexByText(getString(R.string.audio));
			} else if (event.resType == ResourceDTO.RESOURCE_TYPE_PDF.intValue()) {
				deletePageIndex = segmentedBar.getButtonIndexByText(getString(R.string.doc));
			}
			// The index is checked against -1 and the page count, so an unmatched type or an index
			// out of range leaves the pages unchanged.
			if (deletePageIndex > -1 && deletePageIndex < pagerAdapter.getCount()) {
				pagerAdapter.removeItem(deletePageIndex);
				segmentedBar.removeButton(deletePageIndex);
				if (segmentedBar.getButtonSize() == 1) {
					segmentedBar.setVisibility(View.GONE);
				}
				// With one page left, it becomes current and is reset. Otherwise the pager moves
				// to a neighbour: deleting index 0 of 3 pages leaves 2 and selects index 1, while
				// deleting index 2 selects index 1.
				if (pagerAdapter.getCount() == 1) {
					selectedPage = (OfflinePageFragment) pagerAdapter.getItem(0);
					activePage = selectedPage;
					selectedPage.setDelegate(delegate);
					activePage.reset();
				} else {
					if (deletePageIndex == 0) {
						viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
					} else {
						viewPager.setCurrentItem(deletePageIndex - 1);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The ids come from both bars, which were bound to this listener in initViews.
		if (activePage != null) {
			int id = v.getId();
			if (R.id.tv_right == id) {
				activePage.toggle();
			} else if (R.id.btn_selected_all == id) {
				activePage.onAllSelected();
			} else if (R.id.btn_delete == id) {
				activePage.onDeleteClick();
			} else if (R.id.btn_all_start == id) {
				((OfflineDownloadFragment) activePage).onAllStart();
			} else if (R.id.btn_all_pause == id) {
				((OfflineDownloadFragment) activePage).onAllPause();
			}
		}
	}

}
