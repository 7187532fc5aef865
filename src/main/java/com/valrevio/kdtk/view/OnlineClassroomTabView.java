/*
 * Builds a horizontal row of three text tabs from an inflated layout, each tagged with its index
 * and given a default title. A click only passes the tab index to the delegate; the highlight and
 * selectedIndex change only when the caller then calls onTabSelected. selectedIndex is -1 when
 * nothing is selected, and getCurrentTabType maps it to a ClassesTypeDTO type. Titles can be
 * replaced per tab and fall back to the defaults.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ClassesTypeDTO;
import com.valrevio.kdtk.R;

/**
 * 在线课堂 分类tab
 */
public class OnlineClassroomTabView extends LinearLayout implements View.OnClickListener {
    private OnTabClickListener delegate;
    /**
     * Default titles, matched by position to the three tab ids in initView and to the type array
     * in getCurrentTabType, so all three must keep the same length.
     */
    private String[] tabTitles = {"年份", "科目", "机构"};
    private TextView[] tabViews;
    private int selectedIndex = -1;

    public OnTabClickListener getDelegate() {
        return delegate;
    }

    public void setDelegate(OnTabClickListener delegate) {
        this.delegate = delegate;
    }

    public OnlineClassroomTabView(Context context) {
        super(context);
        initView(context);
    }

    public OnlineClassroomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OnlineClassroomTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setId(R.id.tab_view);
        FrameLayout.LayoutParams mFragmentView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(mFragmentView);
        this.setOrientation(HORIZONTAL);
        View.inflate(context, R.layout.view_onlineclassroom_tab, this);

        int[] tabInts = new int[]{R.id.tv_tab1, R.id.tv_tab2, R.id.tv_tab3};
        tabViews = new TextView[tabInts.length];
        for (int i = 0; i < tabInts.length; i++) {
            tabViews[i] = (TextView) findViewById(tabInts[i]);
            // The tag is the boxed index that onClick casts back to Integer.
            tabViews[i].setTag(i);
            tabViews[i].setText(tabTitles[i]);
            tabViews[i].setOnClickListener(this);
        }
    }


    /**
     * 所有tab变灰
     */
    public void resetTabColor() {
        for (TextView btn : tabViews) {
            btn.setTextColor(0xff9c9c9c);
        }
    }

    /**
     * 重置index
     */
    public void resetTabIndex() {
        this.selectedIndex = -1;
    }

    /**
     * 获得tab数量
     */
    public int getTabCount(){
    	return tabViews.length;
    }
    /**
     * 选择传入tab
     *
     * @param index 传入tab
     * @return true : 当前选中index 与原始 非同一个 false : 原始选中与index选中相同
     */
    public boolean onTabSelected(int index) {
        resetTabColor();
        // index must be 0 to 2, or the array access throws.
        tabViews[index].setTextColor(0xff437cbe);

        // Example: with tab 1 selected, onTabSelected(1) returns false and onTabSelected(2)
        // returns true; after resetTabIndex any valid index returns true.
        boolean ret = selectedIndex == index ? false : true;
        selectedIndex = index;
        return ret;
    }

    public int getCurrentTab() {
        return selectedIndex;
    }

    /**
     * 重置内容
     */
    public void resetTabText(int index) {
        tabViews[index].setText(tabTitles[index]);
    }

    /**
     * 设置内容，为空时显示默认标题
     */
    public void setTabText(int index, String text) {
        // Null or empty text restores the default title for that index.
        if (TextUtils.isEmpty(text))
            text = tabTitles[index];
        tabViews[index].setText(text);
    }

    /**
     * 提供点击回调接口
     */
    public static class OnTabClickListener {
        public void onTabClick(int index) {
        }
    }

    /**
     * 获得当前tab type
     */
    public Integer getCurrentTabType() {
        // No selection gives 0; otherwise the index picks the type by position, e.g. selectedIndex
        // 2 gives TYPE_ORGANIZATION.
        return selectedIndex == -1 ? Integer.valueOf(0) : new Integer[]{ClassesTypeDTO.TYPE_YEAR, ClassesTypeDTO.TYPE_CLASSTYPE, ClassesTypeDTO.TYPE_ORGANIZATION}[selectedIndex];
    }

    @Override
    public void onClick(View v) {
        // With no delegate set, clicks are ignored.
        if (delegate != null)
            delegate.onTabClick((Integer) v.getTag());
    }
}
