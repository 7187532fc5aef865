/*
 * Feeds a ViewPager from a list of SearchPage views that are kept and reused rather than built per
 * position. instantiateItem attaches the stored page and returns the page itself as the key, which
 * isViewFromObject matches by identity.
 */
package com.valrevio.zzm.note;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of note search results, in the order given.
 */
public class SearchPagerAdapter extends PagerAdapter {

    private final List<SearchPage> pages = new ArrayList<SearchPage>();

    public void setData(List<SearchPage> data) {
        // Replaces the whole list and notifies, so the pager recounts its pages.
        pages.clear();
        if (data != null) {
            pages.addAll(data);
        }
        notifyDataSetChanged();
    }

    /**
     * The page at the index; null when there is none.
     */
    public SearchPage getNoteSearchPage(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index) : null;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SearchPage page = pages.get(position);
        // A kept page may still be attached from an earlier pass, and a view that has a parent
        // cannot be added again, so it is detached first.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only the view is detached; the page stays in the list, ready for instantiateItem.
        container.removeView((View) object);
    }
}
