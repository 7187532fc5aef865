/*
 * Draws one rectangle whose left edge is the left padding plus the tab width times (current page +
 * scroll offset), so the bar slides smoothly between tabs. The pager pushes its scrolling and
 * selection into currentPage and positionOffset through the OnPageChangeListener methods; each of
 * them redraws and then forwards the event to the outside listener. setCurrentItem writes the same
 * two fields directly. The tab count is read from the pager's adapter on every draw, so it follows
 * adapter changes.
 */
package com.valrevio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The strip under a row of equal tabs (TabMenu4ViewPager): a bar one tab wide that follows the
 * pager as it scrolls. It listens to the pager itself and hands every pager event on to the
 * listener set with setOnPageChangeListener. While the tabs are disabled, setCurrentItem does
 * nothing.
 */
public class TabIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * The page the bar starts from, and the fraction of a tab it has moved right from there;
     * together they place the bar.
     */
    private int currentPage;
    private float positionOffset;
    private boolean tabEnable = true;

    public TabIndicator(Context context) {
        this(context, null);
    }

    public TabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF1CA1E6);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Passing the same pager again returns early, so this view is never added twice as its
     * listener.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Unhooks from the old pager so that only one pager drives the bar.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the pager to the tab (its page change then comes back through the listener).
     */
    public void setCurrentItem(int item) {
        if (!tabEnable || viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(item);
        // Moves the bar at once; any scroll events the pager sends afterwards overwrite these
        // values.
        currentPage = item;
        positionOffset = 0;
        invalidate();
    }

    public void setTabEnable(boolean enable) {
        this.tabEnable = enable;
    }

    public boolean isTabEnable() {
        return tabEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // There is nothing to divide by until a pager with a non-empty adapter is set.
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Example: width 400, no padding and 4 pages give 100 per tab; page 1 at offset 0.5 puts
        // the bar from 150 to 250.
        float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float left = getPaddingLeft() + tabWidth * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + tabWidth, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        // position is the page at the left of the scroll, and offset in [0, 1) is how far the next
        // page has come in.
        currentPage = position;
        positionOffset = offset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, offset, offsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        positionOffset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state does not move the bar; it is only passed on.
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
