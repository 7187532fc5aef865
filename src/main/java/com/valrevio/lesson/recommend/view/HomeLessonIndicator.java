/*
 * A white two-tab header bar for the recommend and classify pages, with an underline that slides
 * to follow a ViewPager. initView inflates the tabs and routes their clicks to onClick. The first
 * onMeasure that sees a nonzero tab width sizes the underline and computes its start offset and
 * per-tab step. onPageScrolled then slides the underline by the scroll fraction, and
 * onPageSelected stores the page and recolors the tabs. Tab clicks change the pager's page only
 * after setViewPager has supplied it.
 */
package com.valrevio.lesson.recommend.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.view.BaseIndicatorView;
import com.valrevio.lesson.R;
import com.valrevio.mediator.FragmentTags;

/**
 * 首页-课程指示器
 *
 */
public class HomeLessonIndicator extends BaseIndicatorView implements
                              ViewPager.OnPageChangeListener, View.OnClickListener {
  /**
   * Opaque ARGB colors: unselected tabs use the lighter gray and the selected tab uses the darker
   * one.
   */
  private static final int TAB_TEXT_COLOR_NORMAL = 0xFF999999;
  private static final int TAB_TEXT_COLOR_SELECTED = 0xFF222222;
  
  private TextView recommendTab;
  private TextView classifyTab;
  private View indicatorView;
  
  /**
   * Set in initView and cleared by the first measure with a real width, so the underline geometry
   * is computed once.
   */
  private boolean needsIndicatorLayout;
  /**
   * Left margin that puts the underline under the first tab.
   */
  private int indicatorStartOffset;
  /**
   * Horizontal distance the underline moves to go from one tab to the next.
   */
  private int tabSpacing;
  /**
   * Last page from onPageSelected; updateIndicatorPosition reads it so an early selection is
   * honored at first layout.
   */
  private int selectedPosition;
  
  private ViewPager viewPager;
  /**
   * Until this is called, onClick returns at once and tab taps do nothing.
   */
  public void setViewPager(ViewPager viewPager) {
	  this.viewPager = viewPager;
  }
  
  public HomeLessonIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  public HomeLessonIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public HomeLessonIndicator(Context context) {
    super(context);
  }
  
  @Override
  protected void initView(Context context, AttributeSet attrs) {
    // Full width, fixed 48dp height, set in code rather than taken from the parent's XML.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.MATCH_PARENT,
                                                DensityUtil.dpToPx(48));
    this.setLayoutParams(params);
    this.setBackgroundColor(Color.WHITE);
    
    View.inflate(context, R.layout.view_home_lesson_indicator, this);
    
    recommendTab = (TextView) this.findViewById(R.id.tv_recommend);
    classifyTab = (TextView) this.findViewById(R.id.tv_classify);
    indicatorView = this.findViewById(R.id.view_indicator);
    
    needsIndicatorLayout = true;
    
    recommendTab.setOnClickListener(this);
    classifyTab.setOnClickListener(this);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    // 内容测量完成之后，updateIndicatorPosition 过程需要等待测量完成
    int width = recommendTab.getMeasuredWidth();
    // Before layout the tab measures 0, and computing then would give a zero-width underline, so
    // this waits for the first real width.
    if (width > 0 && needsIndicatorLayout) {
      needsIndicatorLayout = false; // 一次初始化，就不需要再做了
      this.updateIndicatorPosition();
    }
  }
  
  /**
   * 初始化指示器的位置
   */
  private void updateIndicatorPosition() {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
    int allWidth = recommendTab.getMeasuredWidth();
    // The underline matches the title text's width, not the whole tab's width.
    int width = FragmentTags.getTextWidth(recommendTab);
    params.width = width;
    // (allWidth - width) / 2 为标题文字左侧的空白宽度
    indicatorStartOffset = (int) ((allWidth - width) / 2.0f + DensityUtil.dpToPx(48));
    // One step is the tab width plus 2dp, so tab 1 sits exactly one step right of tab 0.
    tabSpacing = allWidth + DensityUtil.dpToPx(2);
    params.leftMargin = indicatorStartOffset + selectedPosition * tabSpacing;
    indicatorView.setLayoutParams(params);
  }
  
  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // A zero offset means the pager has settled, so the underline is left where the scroll put it.
    if (positionOffset > 0) {
      moveIndicator(positionOffset);
    }
  }
  
  @Override
  public void onPageSelected(int position) {
    selectedPosition = position;
    updateTabColors(position);
  }
  
  @Override
  public void onPageScrollStateChanged(int state) {
    
  }
  
  /**
   * 指示器移动到指定位置
   */
  private void moveIndicator(float positionOffset) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
    // Position is not used here; the offset 0..1 is mapped from the first tab toward the next,
    // e.g. 0.5 with a 122px step moves start+61.
    params.leftMargin = (int) (indicatorStartOffset + tabSpacing * positionOffset);
    indicatorView.setLayoutParams(params);
  }
  
  /**
   * 更新标签颜色
   * 
   * @param pos 选中的标签位置
   */
  private void updateTabColors(int pos) {
    // Both tabs are reset first; a position other than 0 or 1 leaves both tabs gray.
    recommendTab.setTextColor(TAB_TEXT_COLOR_NORMAL);
    classifyTab.setTextColor(TAB_TEXT_COLOR_NORMAL);
    switch (pos) {
      case 0:
        recommendTab.setTextColor(TAB_TEXT_COLOR_SELECTED);
        break;
      case 1:
        classifyTab.setTextColor(TAB_TEXT_COLOR_SELECTED);
        break;
    }
  }
  
  @Override
  public void onClick(View v) {
    if (viewPager == null) {
    	return;
    }
    // Only changes the pager's page; the colors and underline change in the page-change callbacks.
    if (R.id.tv_recommend == v.getId()) {
      viewPager.setCurrentItem(0);
    } else if (R.id.tv_classify == v.getId()) {
      viewPager.setCurrentItem(1);
    }
  }
  
}
