/*
 * Draws two tabs over a ViewPager, with a line under the selected tab that slides as the pages
 * scroll. initView sizes the line to half the screen width minus a margin on each side and tags
 * each tab with its index. Tab clicks switch the pager page, while the page callbacks move the
 * line and the selected state. setViewPager only copies page titles, so the pager must also
 * register this view as its page change listener for the line to follow.
 */
package com.valrevio.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;

import java.util.ArrayList;
import java.util.List;

public class SimpleTabIndicator extends BaseCustomView implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;

    private View indicatorLine;

    private LinearLayout.LayoutParams lineParams;

    /**
     * x offset of the line under the second tab, before indicatorMargin is added.
     */
    private int lineMaxX;

    private int indicatorMargin;

    private List<TextView> tabViews;

    private static final int MAX_TAB_COUNT = 2;


    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if(this.viewPager!=null && this.viewPager.getAdapter()!=null){
            int adapterCount  = this.viewPager.getAdapter().getCount();
            // Titles are copied for at most two pages, and only for as many pages as the adapter
            // has.
            for(int n=0;n<adapterCount&&n<MAX_TAB_COUNT;n++){
                tabViews.get(n).setText(this.viewPager.getAdapter().getPageTitle(n));
            }
        }
    }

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
        View.inflate(context, R.layout.view_simple_tab_indicator, this);
        indicatorLine = findViewById(R.id.v_line);
        lineParams = (LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        indicatorMargin = DensityUtil.dp2px(30);
        // For a 1080 px screen and a 90 px margin, the line is 1080 / 2 - 180 = 360 px wide and
        // starts 90 px in.
        lineParams.width = UiUtils.getScreenWidth() / 2 - indicatorMargin * 2;
        lineParams.leftMargin = indicatorMargin;
        indicatorLine.setLayoutParams(lineParams);

        tabViews = new ArrayList<>();
        LinearLayout tabs = (LinearLayout) findViewById(R.id.container_tabs);
        for (int n = 0; n < tabs.getChildCount(); n++) {
            TextView tab = (TextView) tabs.getChildAt(n);
            tab.setSelected(n == 0);
            tab.setOnClickListener(this);
            tab.setTag(n);
            tabViews.add(tab);
        }
        // With those numbers lineMaxX is 1080 - 360 - 180 = 540, so on the second tab the line
        // sits at 630, which is half the screen plus the margin.
        lineMaxX = UiUtils.getScreenWidth() - lineParams.width - indicatorMargin * 2;
    }

    public View getTabView(int pos) {
        return findViewWithTag(pos);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffsetPixels > 0) {
            // Halving the pixel offset maps a full page of scroll onto half the screen. For
            // example, 540 px into a 1080 px swipe puts the line at 270 + 90 = 360; integer
            // division drops an odd half pixel.
            float newLineX = positionOffsetPixels / 2 + indicatorMargin;
            ViewHelper.setX(indicatorLine, Math.max(newLineX, indicatorMargin));
        }
    }

    @Override
    public void onPageSelected(int position) {
        for (TextView view : tabViews) {
            view.setSelected(false);
        }
        // The modulo keeps the index inside the tab list even when the pager has more pages than
        // tabs.
        tabViews.get(position % tabViews.size()).setSelected(true);
        // Any page other than 0 puts the line under the second tab.
        ViewHelper.setX(indicatorLine, position == 0 ? indicatorMargin : lineMaxX + indicatorMargin);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        // initView set each tab's tag to its index, which is how a click maps to a page.
        Integer pos  = (Integer) view.getTag();
        if(pos!=null){
            if(viewPager!=null){
                viewPager.setCurrentItem(pos);
            }
        }
    }
}
