/*
 * Draws a row of tabs with a sliding underline and keeps it in step with a ViewPager. Tab titles
 * come from the pager adapter, a tab click selects its page, and page callbacks recolour the tabs
 * and move the underline. The underline's size and start position depend on the first tab's
 * measured width, so they are computed on the first measure pass that has a width, and again
 * whenever setPosition is called. The first layout pass and moveIndicator both rely on
 * currentPosition, tabWidth and indicatorMargin.
 */
package com.valrevio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabIndicator extends BaseCustomView implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	private static final int NORMAL_COLOR = 0xff222222;
	private static final int SELECTED_COLOR = 0xff3ca6fe;

	/**
	 * Caps how many tab labels setViewPager fills, whatever the adapter's page count.
	 */
	private static final int MAX_TABS = 2;

	private int currentPosition;

	private int indicatorMargin;
	private int tabWidth;
	private ViewPager viewPager;
	private View indicatorView;
	private List<TextView> tabViews;

	private boolean needsLayout;

	public SimpleTabIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SimpleTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleTabIndicator(Context context) {
		super(context);
	}

	@Override
	protected void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.view_simple_tab_indicator_1, this);

		 TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SimpleTabIndicator, 0, 0);
		 // -14540254 is the same colour as NORMAL_COLOR written as a signed int; any tab colour
		 // read here is later replaced by highlightTab.
		 int tabTextColor = typedArray.getColor(R.styleable.SimpleTabIndicator_tab_text_color, -14540254);
		typedArray.recycle();

		indicatorView = findViewById(R.id.v_line);
		tabViews = new ArrayList<TextView>();

		LinearLayout containerTabs = (LinearLayout) findViewById(R.id.container_tabs);
		for (int i = 0; i < containerTabs.getChildCount(); i++) {
			TextView tabView = (TextView) containerTabs.getChildAt(i);
			tabView.setTextColor(tabTextColor);
			tabView.setSelected(i == 0);
			tabView.setOnClickListener(this);
			// The tab index is stored as the tag so onClick can map a click back to a page.
			tabView.setTag(i);
			tabViews.add(tabView);
		}

		highlightTab(0);

		// Delays placing the underline until onMeasure, because tab widths are still zero at this
		// point.
		needsLayout = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Runs layoutIndicator at most once, on the first pass where the first tab has a width;
		// later width changes are picked up only through setPosition.
		if (tabViews.get(0).getMeasuredWidth() > 0 && needsLayout) {
			needsLayout = false;
			layoutIndicator();
		}
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		if (this.viewPager != null && this.viewPager.getAdapter() != null) {
			int count = this.viewPager.getAdapter().getCount();
			for (int i = 0; i < count && i < MAX_TABS; i++) {
				tabViews.get(i).setText(this.viewPager.getAdapter().getPageTitle(i));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// An offset of 0 means the page has settled; onPageSelected and layoutIndicator handle the
		// resting position.
		if (positionOffset > 0) {
			moveIndicator(positionOffset);
		}
	}

	@Override
	public void onPageSelected(int position) {

		currentPosition = position;

		highlightTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onClick(View view) {
		Integer pos = (Integer) view.getTag();
		if (pos != null && viewPager != null) {
			viewPager.setCurrentItem(pos);
		}
	}

	private void highlightTab(int pos) {
		for (TextView tabView : tabViews) {
			tabView.setTextColor(NORMAL_COLOR);
		}
		// The modulo wraps an out-of-range position, so with two tabs position 3 highlights tab 1.
		tabViews.get(pos % tabViews.size()).setTextColor(SELECTED_COLOR);
	}

	private void layoutIndicator() {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorView
				.getLayoutParams();

		int measuredWidth = tabViews.get(0).getMeasuredWidth();

		int marginWidth = DensityUtil.dp2px(30);

		// The underline is half the screen width minus 30dp on each side; for example, with a
		// 1080px screen and 90px margins it is 540 - 180 = 360px wide.
		layoutParams.width = FragmentTags.getScreenWidth() / 2 - (2 * marginWidth);

		indicatorMargin = marginWidth;
		tabWidth = measuredWidth;

		// Each tab is assumed to be as wide as the first, so tab 1 starts one tab width to the
		// right of tab 0.
		layoutParams.leftMargin = indicatorMargin + currentPosition * tabWidth;

		indicatorView.setLayoutParams(layoutParams);
	}

	private void moveIndicator(float positonOffset) {
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) indicatorView
				.getLayoutParams();

		// Slides from the first tab's start by the scroll fraction; with a 200px tab width, an
		// offset of 0.5 adds 100px.
		layoutParams.leftMargin = (int) (indicatorMargin + tabWidth * positonOffset);
		indicatorView.setLayoutParams(layoutParams);

	}

	/**
	 * Sets the underline under the given tab without changing the tab colours.
	 */
	public void setPosition(int position) {
		currentPosition = position;
		layoutIndicator();
	}
	
}
