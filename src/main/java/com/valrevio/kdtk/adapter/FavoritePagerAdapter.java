package com.valrevio.kdtk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager made of the fragments of a list. The adapter keeps the caller's list, so
 * pages added to it show after notifyDataSetChanged(); removeItem() takes a page out and the pager
 * drops it.
 */
public class FavoritePagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> fragments;

    public FavoritePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * A page no longer in the list is dropped; the others keep their place by identity.
     */
    @Override
    public int getItemPosition(Object object) {
        int index = fragments.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    public void removeItem(int position) {
        if (position >= 0 && position < fragments.size()) {
            fragments.remove(position);
            notifyDataSetChanged();
        }
    }
}
