package com.valrevio.kdtk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of a ViewPager made of the fragments of a list: the name the search and tag screens use
 * for FavoritePagerAdapter, which does the work.
 */
public class FragmentListPagerAdapter extends FavoritePagerAdapter {

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
