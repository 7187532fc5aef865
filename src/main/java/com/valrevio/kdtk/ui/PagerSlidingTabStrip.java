/*
 * Keeps a row of tab views in step with a ViewPager through a single PageListener registered in
 * setViewPager. notifyDataSetChanged rebuilds the tabs from the adapter and selects the pager's
 * current page. Scroll events feed currentPosition and currentPositionOffset, which drive both the
 * strip's scrolling and the sliding underline in onDraw. A page selection, whether from a swipe or
 * a tab tap through setCurrentItem, reaches select, which updates the selected state and colours.
 * Every pager event is passed on to the optional delegate listener after the strip has handled it.
 */
package com.valrevio.kdtk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs bound to a ViewPager: one tab per page, the current one selected, a tap on a tab
 * shows its page and a tap on the current tab is reported as a reselect. When the pager's adapter
 * is a CustomTabProvider, it makes the tab views and marks them selected or not (the home screen's
 * bottom tabs); otherwise each tab is the page title, underlined while selected. The tabs share
 * the strip's width when they fit, and the strip scrolls when they don't.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Makes the tab views of a pager's adapter and shows their selected state.
     */
    public interface CustomTabProvider {
        /**
         * Called once per position on each rebuild; the strip adds the returned view to the
         * container itself with its own layout params, so the view must not already have a parent.
         */
        View getCustomTabView(ViewGroup parent, int position);

        /**
         * On every select call, tabSelected goes to the chosen tab and tabUnselected to each of
         * the others.
         */
        void tabSelected(View tab);

        void tabUnselected(View tab);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private static final int DEFAULT_TEXT_COLOR = 0xFF666666;
    private static final int DEFAULT_SELECTED_TEXT_COLOR = 0xFF43A8FB;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final PageListener pageListener = new PageListener();

    private ViewPager pager;
    /**
     * Receives each pager event after the strip has updated itself.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private OnTabReselectedListener tabReselectedListener;

    /**
     * Page count at the last rebuild; the loops, guards and onDraw rely on it matching the
     * container's children.
     */
    private int tabCount;
    private int currentPosition;
    private float currentPositionOffset;
    /**
     * -1 means no tab is selected, which updateTabStyles shows by marking none.
     */
    private int selectedPosition = -1;

    /**
     * These three are pixel sizes worked out once in the constructor from 2 dp, 12 dp and 15 sp.
     */
    private int indicatorHeight;
    private int tabPadding;
    private int textSize;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int selectedTextColor = DEFAULT_SELECTED_TEXT_COLOR;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the tab container stretch to the strip's width when the tabs fit.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; the underline needs it.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics());
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
        indicatorPaint.setColor(selectedTextColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager is stored before this check, so a pager without an adapter still throws before
        // any listener is added.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        // Added alongside any other listeners the pager has rather than replacing them.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.tabReselectedListener = listener;
    }

    public void setTextColor(int textColor, int selectedTextColor) {
        this.textColor = textColor;
        this.selectedTextColor = selectedTextColor;
        // The underline takes the selected text colour too; custom tabs are not recoloured.
        indicatorPaint.setColor(selectedTextColor);
        updateTabStyles();
    }

    /**
     * Makes the tabs again from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // Reads the pager's adapter, so setViewPager must have run first.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(tabsContainer, i);
            } else {
                TextView text = new TextView(getContext());
                CharSequence title = adapter.getPageTitle(i);
                text.setText(title != null ? title : "");
                text.setGravity(Gravity.CENTER);
                text.setSingleLine();
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                text.setPadding(tabPadding, 0, tabPadding, 0);
                tab = text;
            }
            addTab(i, tab);
        }
        currentPosition = pager.getCurrentItem();
        // Reset so that a page count of zero, or a current item out of range, leaves no tab marked
        // selected.
        selectedPosition = -1;
        select(currentPosition);
        updateTabStyles();
    }

    private void addTab(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving the pager leads to onPageSelected, which does the selecting; only a tap
                // on the current tab selects here.
                if (pager.getCurrentItem() != position) {
                    pager.setCurrentItem(position);
                } else {
                    // The pager doesn't move, so the tab must be shown selected again here.
                    select(position);
                    if (tabReselectedListener != null) {
                        tabReselectedListener.onTabReselected(position);
                    }
                }
            }
        });
        // Tabs share the strip's width equally; a wider tab set scrolls (see onMeasure).
        tabsContainer.addView(tab, position, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no tabs, or an unbounded width, the first measurement stands.
        if (tabCount == 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return;
        }
        int width = getMeasuredWidth();
        int needed = 0;
        for (int i = 0; i < tabCount; i++) {
            View tab = tabsContainer.getChildAt(i);
            // Each tab is measured at its natural width and the strip's height to see whether all
            // tabs fit.
            tab.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
            needed += tab.getMeasuredWidth();
        }
        // Too many tabs for equal shares: each keeps its own width and the strip scrolls. Decided
        // on each pass; the tabs, measured at their own widths above, are measured again in their
        // places.
        boolean scroll = needed > width;
        for (int i = 0; i < tabCount; i++) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabsContainer.getChildAt(i).getLayoutParams();
            // For example, a 1080 px strip with five tabs of 240 px needs 1200 px, so they scroll;
            // with four tabs (960 px) each gets an equal 270 px.
            params.width = scroll ? LayoutParams.WRAP_CONTENT : 0;
            params.weight = scroll ? 0 : 1.0f;
        }
        // Measures again so the changed params take effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void select(int position) {
        // Out-of-range positions, or no pager yet, change nothing.
        if (pager == null || position < 0 || position >= tabCount) {
            return;
        }
        PagerAdapter adapter = pager.getAdapter();
        if (adapter instanceof CustomTabProvider) {
            CustomTabProvider provider = (CustomTabProvider) adapter;
            for (int i = 0; i < tabCount; i++) {
                View tab = tabsContainer.getChildAt(i);
                if (i == position) {
                    provider.tabSelected(tab);
                } else {
                    provider.tabUnselected(tab);
                }
            }
        }
        selectedPosition = position;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selectedPosition);
            // Every tab gets its selected state, but text colours are set only on plain title
            // tabs; custom tabs are left to the provider.
            if (tab instanceof TextView && !(pager != null && pager.getAdapter() instanceof CustomTabProvider)) {
                ((TextView) tab).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    private void scrollToChild(int position, int offset) {
        // Guards against a scroll event for a page beyond the tabs built.
        if (tabCount == 0 || position >= tabCount) {
            return;
        }
        // For example, a tab at left 600 in a 1080 px strip scrolls to 600 − 270 = 330; the first
        // tab with no offset scrolls to 0.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            // Keep the previous tab in sight so the strip shows where it can go back to.
            newScrollX -= getWidth() / 4;
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Custom tabs show selection themselves, so they get no underline.
        if (isInEditMode() || tabCount == 0 || pager == null
                || pager.getAdapter() instanceof CustomTabProvider) {
            return;
        }
        int height = getHeight();
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // While a page is dragged, the line slides toward the next tab.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by drag fraction: at 0.25 between lefts 0 and 270 the line starts at
            // 67.5.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        // Inset by the tab padding on both sides and indicatorHeight tall at the bottom edge.
        canvas.drawRect(lineLeft + tabPadding, height - indicatorHeight, lineRight - tabPadding, height, indicatorPaint);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // positionOffset is the fraction of the way from page position to the next; it is
            // turned into pixels of the current tab's width for scrolling.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            if (tabCount > 0 && position < tabCount) {
                scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the strip lines up on the current tab with no drag
                // offset.
                scrollToChild(pager.getCurrentItem(), 0);
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Selection is updated before the delegate hears of it.
            select(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }
    }
}
