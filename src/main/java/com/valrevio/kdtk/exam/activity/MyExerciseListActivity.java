/*
 * Hosts two swipeable pages of exercise lists, unfinished and finished, that share one edit mode
 * driven from the title bar and a bottom bar. As the pager adapter instantiates each page
 * fragment, it records that fragment's tag by position. The activity uses that tag to find the
 * current page in the FragmentManager and forwards the edit, select-all and delete clicks to it as
 * an EditableFragment. Pages report back through fragmentDelegate, which switches the title label,
 * bottom bar, segment bar, pager lock and back button in and out of editing.
 */
package com.valrevio.kdtk.exam.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.component.HackyViewPager;
import com.valrevio.kdtk.edit.EditableFragment;
import com.valrevio.kdtk.exam.fragment.ExamFinishedFragment;
import com.valrevio.kdtk.exam.fragment.ExamListFragment;
import com.valrevio.kdtk.exam.fragment.ExamUnfinishedFragment;
import com.valrevio.kdtk.view.EditBottomBarView;
import com.valrevio.widget.SegmentedBar;

/**
 * 我的练习列表页
 */
public class MyExerciseListActivity extends BaseActivity3 implements
	ViewPager.OnPageChangeListener, View.OnClickListener {
    private SegmentedBar segmentBar;
    private HackyViewPager viewPager;
    private TextView editOption;
    private EditBottomBarView bottomBar;
    private View dividerView;
    private View dividerView2;
    private ImageView backImage;
    private ExerciseListPagerAdapter pagerAdapter;

    /**
     * One delegate instance is handed to both pages in getItem. While editing, the label reads
     * cancel, the bottom bar shows, segment switching and pager swiping are disabled and back is
     * hidden, so the user cannot change pages mid-edit.
     */
    private ExamListFragment.FragmentDelegate fragmentDelegate = new ExamListFragment.FragmentDelegate() {
	@Override
	public void setEditing(boolean isEditing) {
	    editOption.setText(isEditing ? getString(R.string.cancel)
		    : getString(R.string.edit));
	    bottomBar.setVisibility(isEditing ? View.VISIBLE : View.GONE);
	    segmentBar.setSegmentEnable(!isEditing);
	    viewPager.setLocked(isEditing);
	    backImage.setVisibility(isEditing ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setEditLabelEnable(boolean enable, int position) {
	    // Both pages share this delegate, so only a report from the page at the current pager
	    // position is applied. An off-screen page whose count changes cannot hide the label for
	    // the visible one.
	    if (viewPager.getCurrentItem() == position) {
		editOption.setEnabled(enable);
		editOption.setVisibility(enable ? View.VISIBLE : View.GONE);
	    }
	}

	@Override
	public void setEditBottomViewText(int hasSelected, int catiogSize) {
	    // Passes the selected count and the total count straight to the bottom bar for display.
	    bottomBar.render(hasSelected, catiogSize);
	}

    };

    @Override
    protected void initViews() {
	super.initViews();

	/** 设置标题 */
	setTitleText(getString(R.string.title_my_exercise_list));

	dividerView = findViewById(R.id.view_divider);
	dividerView2 = findViewById(R.id.view_divider_2);

	backImage = (ImageView) findViewById(R.id.img_back);
	editOption = (TextView) findViewById(R.id.option);
	editOption.setVisibility(View.VISIBLE);
	bottomBar = (EditBottomBarView) findViewById(R.id.view_bottom);
	segmentBar = (SegmentedBar) findViewById(R.id.segment_bar);
	viewPager = (HackyViewPager) findViewById(R.id.viewpager);

	pagerAdapter = new ExerciseListPagerAdapter(
		getSupportFragmentManager());
	viewPager.setAdapter(pagerAdapter);

	segmentBar.bindViewPager(viewPager);
	segmentBar.addButtons(getString(R.string.label_unfinish_exercise),
		getString(R.string.label_finish_exercise));
	// The pager starts unlocked; only setEditing(true) locks it.
	viewPager.setLocked(false);
	editOption.setOnClickListener(this);
	// onClick tells the edit label, select-all and delete apart by view id and routes each to the
	// current page.
	bottomBar.setOnClickListener(this);
	viewPager.addOnPageChangeListener(this);
	segmentBar.setBarVisible(true, dividerView, dividerView2);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_my_exercise_list);
    }

    @Override
    public void onClick(View v) {
	// Null when no tag has been recorded for the current position yet, in which case the click is
	// ignored.
	EditableFragment editableFragment = getCurrentEditable();
	if (editableFragment == null) {
	    return;
	}
	if (R.id.option == v.getId()) {
	    editableFragment.toggle();
	} else if (R.id.btn_selected_all == v.getId()) {
	    editableFragment.onAllSelected();
	} else if (R.id.btn_delete == v.getId()) {
	    editableFragment.onDeleteClick();
	}
    }

    private EditableFragment getCurrentEditable() {
	// Tags come from instantiateItem. Lookup by tag therefore finds whichever fragment instance
	// the FragmentManager actually holds for that position.
	String tag = pagerAdapter.getTagByPosition(viewPager.getCurrentItem());
	if (!TextUtils.isEmpty(tag)) {
	    Fragment page = getSupportFragmentManager().findFragmentByTag(tag);
	    return (EditableFragment) page;
	} else {
	    return null;
	}
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
	    int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
	String tag = pagerAdapter.getTagByPosition(position);
	if (!TextUtils.isEmpty(tag)) {
	    ExamListFragment page = (ExamListFragment) getSupportFragmentManager()
		    .findFragmentByTag(tag);
	    // On a page switch, the edit label is shown only if the newly selected list has items. The
	    // position passed is the selected one, so the current-item check in setEditLabelEnable
	    // lets it through.
	    fragmentDelegate.setEditLabelEnable(page.getCount() > 0, position);
	}
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// 不调用 super，不保存任何状态
    }

    class ExerciseListPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Maps pager position to the tag of the fragment shown there. get returns null for positions
	 * not instantiated yet.
	 */
	SparseArray<String> tagsByPosition = new SparseArray<String>();

	public ExerciseListPagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	public String getTagByPosition(int position) {
	    return tagsByPosition.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    Fragment fragment = (Fragment) super.instantiateItem(container,
		    position);
	    // The tag is read after super.instantiateItem, which either reuses a fragment already in
	    // the manager or adds the one from getItem. The recorded tag always matches the live
	    // instance.
	    tagsByPosition.put(position, fragment.getTag());
	    return fragment;
	}

	@Override
	public Fragment getItem(int position) {
	    ExamListFragment fragment = null;
	    // Position 0 is the unfinished list and 1 the finished list; any other position falls back
	    // to the unfinished list. Every page gets the shared delegate.
	    switch (position) {
	    case 0:
		fragment = new ExamUnfinishedFragment();
		fragment.setFragmentDelegate(fragmentDelegate);
		break;
	    case 1:
		fragment = new ExamFinishedFragment();
		fragment.setFragmentDelegate(fragmentDelegate);
		break;
	    default:
		fragment = new ExamUnfinishedFragment();
		fragment.setFragmentDelegate(fragmentDelegate);
		break;
	    }
	    return fragment;
	}

	@Override
	public int getCount() {
	    // Two pages, matching the two segment buttons added in initViews.
	    return 2;
	}

    }
}
