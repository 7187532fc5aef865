/*
 * Stacks a horizontal RadioGroup of equal-width tabs above a TabIndicator strip 4 px tall. The
 * view registers itself as the indicator's page listener and hands the ViewPager to the indicator.
 * When a page event arrives, it checks the matching tab and passes the event on to an optional
 * outside listener. Tapping a tab asks the indicator to select that item. loadMenuItems must run
 * before any tab changes state, because the colour callbacks read style.
 */
package com.valrevio.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class TabMenu4ViewPager extends LinearLayout implements ViewPager.OnPageChangeListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    protected TabIndicator indicator;

    protected RadioGroup radioGroup;

    /**
     * Set only by loadMenuItems; onCheckedChanged and onPageSelected read it without a null check.
     */
    protected TabStyle style;

    /**
     * Optional. Each page callback is passed on to it after this view has done its own handling.
     */
    private ViewPager.OnPageChangeListener pageListener;

    /**
     * Plain holder of values. Padding defaults to 0, loadMenuItems applies textSize as sp, and the
     * colours are ARGB ints.
     */
    public static class TabStyle {

        public int paddingLeft;
        public int paddingRight;
        public int paddingTop;
        public int paddingBottom;
        public int textSize;
        public int normalTextColor;
        public int selectedTextColor;

        public TabStyle() {
            textSize = 14;
            normalTextColor = 0xFFF0F0F0;
            selectedTextColor = 0xFF1CA1E6;
        }
    }

    public TabMenu4ViewPager(Context context) {
        this(context, null);
    }

    public TabMenu4ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOrientation(LinearLayout.VERTICAL);

        radioGroup = new RadioGroup(context);
        radioGroup.setOrientation(HORIZONTAL);

        indicator = new TabIndicator(context);
        // Page events reach this view through the indicator, not straight from the pager.
        indicator.setOnPageChangeListener(this);

        LayoutParams p1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height of 4 is in pixels; setIndicatorHeight can change it later.
        LayoutParams p2 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 4);

        this.addView(radioGroup, p1);
        this.addView(indicator, p2);

    }

    /**
     * A null style falls back to the defaults, and null items adds no tabs. A second call appends
     * more tabs, whose tags start again at 0.
     */
    public void loadMenuItems(String[] items, TabStyle tabStyle) {
        if (tabStyle != null) {
            style = tabStyle;
        } else {
            style = new TabStyle();
        }
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                RadioButton item = new RadioButton(getContext());
                item.setText(items[i]);
                item.setGravity(Gravity.CENTER);
                item.setPadding(style.paddingLeft, style.paddingTop, style.paddingRight,
                        style.paddingBottom);
                item.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
                item.setTextColor(style.normalTextColor);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, style.textSize);
                item.setOnCheckedChangeListener(this);
                item.setOnClickListener(this);
                // The tag is the tab's page index: onPageSelected finds the tab by it, and onClick
                // passes it to the indicator.
                item.setTag(i);
                // A width of 0 with weight 1 gives each tab an equal share of the row.
                RadioGroup.LayoutParams parms = new RadioGroup.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                radioGroup.addView(item, parms);
            }
        }
    }

    public TabIndicator getUnderlinePageIndicator() {
        return this.indicator;
    }

    public void setViewPager(ViewPager viewPager) {
        indicator.setViewPager(viewPager);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void setIndicatorHeight(int pixels) {
        // The constructor gave the indicator LinearLayout params, so this cast holds.
        LayoutParams p = (LayoutParams) indicator.getLayoutParams();
        p.height = pixels;
        indicator.setLayoutParams(p);
        invalidate();
    }

    /**
     * Added after all existing children, so each call puts one more line at the bottom; the height
     * is in pixels.
     */
    public void addBottomLine(int height, int color)
    {
        View bottomLine = new View(getContext());
        bottomLine.setBackgroundColor(color);
        addView(bottomLine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setTextColor(style.selectedTextColor);
        } else {
            buttonView.setTextColor(style.normalTextColor);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        RadioButton rb = (RadioButton) radioGroup.findViewWithTag(position);
        if (rb != null) {
            // The colour is set directly as well as through setChecked, so it is right even when
            // the tab was already checked and no change callback fires.
            rb.setTextColor(style.selectedTextColor);
            rb.setChecked(true);
        }
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Only tabs built by loadMenuItems get this click listener, so the tag is their Integer
        // index.
        indicator.setCurrentItem((Integer) v.getTag());
    }

    public void setMenuEnable(boolean isEnable) {
        // The indicator and every tab are switched together.
        indicator.setTabEnable(isEnable);

        int btnCount = radioGroup.getChildCount();
        for (int i = 0; i < btnCount; i++) {
            View v = radioGroup.getChildAt(i);
            v.setEnabled(isEnable);
        }
    }
}
