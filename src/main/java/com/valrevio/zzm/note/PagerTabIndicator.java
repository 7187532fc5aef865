/*
 * A two-tab header that mirrors a ViewPager. setTitle wires the first TAB_COUNT children of the
 * inflated container as tabs; selecting a tab marks only that tab selected and moves the pager to
 * the same index. setTitle and setViewPager must both be called before any selection, since
 * selectTab calls the pager unconditionally. The pager's page index is saved with the view state
 * and reapplied by initPosition, and setLocked blocks tab taps but not setCurrentTab.
 */
package com.valrevio.zzm.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.zzm.R;

import java.util.ArrayList;

/**
 * 与ViewPager联动的TabIndicator
 */
public class PagerTabIndicator extends RelativeLayout {

    /**
     * setTitle reads exactly this many children and titles, so a shorter title array throws.
     */
    private static final int TAB_COUNT = 2;

    private ViewPager viewPager;

    private LinearLayout container;

    /**
     * When true, taps on tabs are ignored; programmatic selection still works.
     */
    private boolean locked;

    private ArrayList<TextView> tabViews;

    /**
     * Restored page index; 0 until onRestoreInstanceState supplies one.
     */
    private int savedPosition;

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!locked) {
                int position = (int) v.getTag();
                selectTab(position);
            }
        }
    };

    public PagerTabIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public PagerTabIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.view_pager_tab_indicator, this);
        container = (LinearLayout) findViewById(R.id.ll_container);
        tabViews = new ArrayList<>();
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Each tab's index is set as its tag so the shared click listener knows which page to open;
     * every call appends the tabs to tabViews.
     */
    public void setTitle(String[] strings) {
        for (int i = 0; i < TAB_COUNT; i++) {
            TextView tabView = (TextView) container.getChildAt(i);
            tabView.setText(strings[i]);
            tabView.setTag(i);
            tabView.setOnClickListener(tabClickListener);
            tabViews.add(tabView);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void initPosition() {
        // Posting defers the selection to a later turn of the UI thread instead of applying it
        // immediately.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                setCurrentTab(savedPosition);
            }
        });
    }

    public void setCurrentTab(int position) {
        selectTab(position);
    }

    private void selectTab(int currentPosition) {
        if (tabViews != null && !tabViews.isEmpty()) {
            for (int i = 0; i < tabViews.size(); i++) {
                TextView tabView = tabViews.get(i);
                if (tabView == null) {
                    // A null entry returns from the whole method, so later tabs are left unchanged
                    // and the pager is not moved.
                    return;
                }
                tabView.setSelected(currentPosition == i);
            }
        }
        // Runs even when no tabs are registered, provided a pager has been set.
        viewPager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        savedPosition = ss.position;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Without a pager the saved position stays 0.
        if (viewPager != null) {
            ss.position = viewPager.getCurrentItem();
        }
        return ss;
    }

    public static class SavedState extends BaseSavedState {
        int position;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the superclass state; the Parcel constructor below must read in the
            // same order.
            out.writeInt(position);
        }

        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }
    }
}
