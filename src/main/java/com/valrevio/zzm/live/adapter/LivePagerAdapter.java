/*
 * Creates the two tab fragments and wires the page's listeners into them. getItem runs only when
 * the FragmentManager has no fragment for a position, while instantiateItem runs for new and
 * restored fragments alike, so the listeners and the pages cache are set there. The pages array is
 * filled as each position is instantiated, and getFragment reads it.
 */
package com.valrevio.zzm.live.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.live.fragment.LiveDiscussFragment;
import com.valrevio.zzm.live.fragment.LiveQuestionFragment;

/**
 * The tabs of a live's page: the discussion (0) and the questions (1). Each page gets the page's
 * extras ("liveId", ...) as its arguments and the page's listener, also after the pages were
 * restored by the fragment manager.
 */
public class LivePagerAdapter extends FragmentPagerAdapter {

    /**
     * Sizes the pages cache and bounds getFragment; getItem maps 0 to the discussion and every
     * other position to the questions.
     */
    private static final int PAGE_COUNT = 2;

    private final Bundle extras;
    private final LiveDiscussFragment.DiscussListener discussListener;
    private final LiveQuestionFragment.QuestionListener questionListener;
    private final Fragment[] pages = new Fragment[PAGE_COUNT];

    public LivePagerAdapter(FragmentManager fm, Bundle extras, LiveDiscussFragment.DiscussListener discussListener,
                            LiveQuestionFragment.QuestionListener questionListener) {
        super(fm);
        // A null extras becomes an empty Bundle, so getItem's copy always has a source.
        this.extras = extras == null ? new Bundle() : extras;
        this.discussListener = discussListener;
        this.questionListener = questionListener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == 0 ? new LiveDiscussFragment() : new LiveQuestionFragment();
        // Each page gets its own Bundle copy, so one page adding to its arguments does not change
        // the other's.
        fragment.setArguments(new Bundle(extras));
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Gives either the fragment the manager restored for this position or a new one from
        // getItem; both need the delegate set below.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Holds the last fragment instantiated at this position; a slot stays null until then.
        pages[position] = fragment;
        if (fragment instanceof LiveDiscussFragment) {
            ((LiveDiscussFragment) fragment).setDelegate(discussListener);
        } else if (fragment instanceof LiveQuestionFragment) {
            ((LiveQuestionFragment) fragment).setDelegate(questionListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return UiUtils.getString(position == 0 ? R.string.live_tab_discuss : R.string.live_tab_question);
    }

    /**
     * The page at the position, or null before it is made.
     */
    public Fragment getFragment(int position) {
        // Positions outside 0..PAGE_COUNT-1 give null instead of throwing.
        return position >= 0 && position < PAGE_COUNT ? pages[position] : null;
    }
}
