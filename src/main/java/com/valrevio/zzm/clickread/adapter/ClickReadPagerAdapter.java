/*
 * Backs the click-read ViewPager with a list of pages. instantiateItem builds one
 * ClickReadPageView per position, tags it with its position, and hands it the current listeners.
 * The listener setters store the listener for views made later and also push it to the page views
 * already in the pager. After any data change, getItemPosition compares a view's tag with its
 * page's current index to decide whether the pager keeps that view or rebuilds it.
 */
package com.valrevio.zzm.clickread.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.yt.ytdeep.client.dto.ClickReadPage;
import com.valrevio.zzm.clickread.widget.ClickReadPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's pages. Each page view carries the tag "pager_view" plus its position, by which the
 * reader finds it again.
 */
public class ClickReadPagerAdapter extends PagerAdapter {

    private final Context context;
    private final ViewPager pager;
    private final List<ClickReadPage> pages = new ArrayList<ClickReadPage>();
    private ClickReadPageView.ClickAreaListener clickAreaListener;
    private ClickReadPageView.ImageLoadListener imageLoadListener;

    public ClickReadPagerAdapter(Context context, ViewPager pager) {
        this.context = context;
        this.pager = pager;
    }

    /**
     * The pages are copied into the adapter's own list, and null gives an empty pager.
     */
    public void setData(List<ClickReadPage> data) {
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Appending leaves existing indices unchanged, so views already built keep their tags and are
     * kept.
     */
    public void addPage(ClickReadPage page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    public void addPages(List<ClickReadPage> more) {
        pages.addAll(more);
        notifyDataSetChanged();
    }

    public ClickReadPage getItem(int position) {
        return pages.get(position);
    }

    public void setOnClickAreaListener(ClickReadPageView.ClickAreaListener listener) {
        this.clickAreaListener = listener;
        // The stored field covers views made later; this loop covers the page views the pager
        // already holds.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ClickReadPageView) {
                ((ClickReadPageView) child).setOnClickAreaListener(listener);
            }
        }
    }

    public void setImageLoadListener(ClickReadPageView.ImageLoadListener listener) {
        this.imageLoadListener = listener;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ClickReadPageView) {
                ((ClickReadPageView) child).setImageLoadListener(listener);
            }
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is used as the item key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ClickReadPageView pageView = new ClickReadPageView(context);
        // Position 3, for example, gets the tag "pager_view3", which getItemPosition checks later.
        pageView.setTag("pager_view" + position);
        pageView.setOnClickAreaListener(clickAreaListener);
        pageView.setImageLoadListener(imageLoadListener);
        container.addView(pageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The listeners are set before the page, so they are in place when the page starts
        // loading.
        pageView.setPage(pages.get(position), position);
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * A page view whose position now holds another page is made again.
     */
    @Override
    public int getItemPosition(Object object) {
        if (object instanceof ClickReadPageView) {
            ClickReadPageView pageView = (ClickReadPageView) object;
            // indexOf uses ClickReadPage equality and returns the first match, or -1 if the page
            // is gone. For example, a view tagged "pager_view2" whose page moves to index 3 after
            // setData fails the check and is rebuilt at its new position.
            int index = pages.indexOf(pageView.getPage());
            if (index >= 0 && ("pager_view" + index).equals(pageView.getTag())) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }
}
