/*
 * Shows the user's favorites in two swipeable tabs, one per favorite target type, and refreshes
 * the visible tab when the user comes back to the screen. A broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. While it is registered, it collects the item indexes
 * whose favorite state was reported as 2. When onRestart runs, the activity passes that set to the
 * fragment on the current tab and then throws the set away. The pager adapter keeps its own array
 * of the fragments it creates or restores, so the activity can reach the one on screen.
 */
package com.valrevio.zzm.lib.activity.list;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.ui.PagerSlidingTabStrip;
import com.valrevio.zzm.lib.fragment.FavoriteListFragment;

import java.util.HashSet;
import java.util.Set;

public class SelfFavoriteListActivity extends BaseActivity3 {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private FavoritePagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_favorite_activity);
        setTitleText("我的收藏");

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        // The filter matches only the "CANCLE_FAV_ITEM" action carrying this app's package name as
        // a category, so a sender must add that category for the broadcast to arrive.
        IntentFilter intentFilter = new IntentFilter("CANCLE_FAV_ITEM");
        intentFilter.addCategory(getPackageName());
        this.registerReceiver(favoriteReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(favoriteReceiver);
    }

    /**
     * Holds the indexes reported with favState 2 since the last refresh. It stays null until the
     * first broadcast with a valid index arrives, and onRestart sets it back to null after each
     * refresh.
     */
    private Set<Integer> favoriteIndexes;

    private BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String str = intent.getAction();
            if ("CANCLE_FAV_ITEM".equals(str)) {
                // An index of -1 is the default for a missing extra, and such broadcasts are
                // ignored.
                int index = intent.getIntExtra("index", -1);
                if (index != -1) {
                    // A missing favState defaults to 1, which removes the index; only the value 2
                    // adds it. For example, index 5 with favState 2 followed by index 5 with
                    // favState 1 leaves the set empty.
                    int favState = intent.getIntExtra("favState", 1);
                    if (favoriteIndexes == null) {
                        favoriteIndexes = new HashSet<Integer>();
                    }
                    if (2 == favState) {
                        favoriteIndexes.add(index);
                    } else {
                        favoriteIndexes.remove(index);
                    }
                }
            }
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // Nothing is refreshed when no broadcast with a valid index arrived while the activity was
        // in the background.
        if (favoriteIndexes != null) {
            // Only the current tab is refreshed, with whatever fragment the adapter cached for that
            // position.
            pagerAdapter.findFragmentByPos(viewPager.getCurrentItem()).refresh(favoriteIndexes);
            favoriteIndexes.clear();
            favoriteIndexes = null;
        }
    }

    /**
     * Position 0 and position 1 select the title and the target type at the same array index. The
     * titles array, the target types array and the fragment cache must therefore keep the same
     * length, and getCount takes that length from titles.
     */
    public class FavoritePagerAdapter extends FragmentPagerAdapter {

        private final String[] titles = {"题目", "知识点"};
        private final Integer[] targetTypes = {UserFavoriteDTO.USERFAVORITE_TARGETTYPE_EXAMITEM, UserFavoriteDTO.USERFAVORITE_TARGETTYPE_KNOWLEDGE };

        private FavoriteListFragment[] fragments = new FavoriteListFragment[2];

        public FavoritePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public FavoriteListFragment getItem(int position) {
        	// Each new fragment is built for the target type at the same position as its tab.
        	FavoriteListFragment fragment = FavoriteListFragment.newInstance(targetTypes[position]);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Also caches fragments restored by the manager, for which getItem is not called.
            FavoriteListFragment fragment = (FavoriteListFragment) super.instantiateItem(container, position);
            fragments[position] = fragment;
            return fragment;
        }

        public FavoriteListFragment findFragmentByPos(int pos) {
            return fragments[pos];
        }

    }

}
