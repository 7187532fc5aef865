package com.valrevio.zzm.lesson.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.lesson.fragment.CatalogFragment;
import com.valrevio.zzm.lesson.fragment.LessonIntroFragment;
import com.yt.ytdeep.client.dto.LessonDTO;

/**
 * The tabs of a lesson's page: the introduction (0) and the catalogue (1). Each page gets the
 * page's extras (the lesson under "lessonDTO", the buy state under "BUY_STATE") as its arguments
 * and is refreshed in place when the lesson or the buy state changes. The catalogue's taps go to
 * the page's CatalogListener, also after the pages were restored by the fragment manager.
 */
public class LessonPagerAdapter extends FragmentPagerAdapter {

    /**
     * What each tab's page offers the adapter.
     */
    public interface LessonPage {
        /** Shows the lesson (and the extras it came with) again. */
        void refresh(LessonDTO lessonDTO, Bundle extras);

        /** The buy state changed (LessonDetailActivity's STATE_*). */
        void renderBuyState(int buyState);

        /** The view of the page that scrolls, or null. */
        View getScrollableView();
    }

    private static final int PAGE_INTRO = 0;
    private static final int PAGE_CATALOG = 1;
    private static final int PAGE_COUNT = 2;

    private final CatalogFragment.CatalogListener catalogListener;
    private final Fragment[] pages = new Fragment[PAGE_COUNT];
    private Bundle extras;

    public LessonPagerAdapter(FragmentManager fm, Bundle extras, CatalogFragment.CatalogListener catalogListener) {
        super(fm);
        this.extras = extras == null ? new Bundle() : extras;
        this.catalogListener = catalogListener;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = position == PAGE_CATALOG ? new CatalogFragment() : new LessonIntroFragment();
        fragment.setArguments(new Bundle(extras));
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        pages[position] = fragment;
        if (fragment instanceof CatalogFragment) {
            ((CatalogFragment) fragment).setDelegate(catalogListener);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return UiUtils.getString(position == PAGE_CATALOG ? R.string.lesson_tab_catalog : R.string.lesson_tab_intro);
    }

    /**
     * The catalogue page, or null before it is made.
     */
    public CatalogFragment getLessonCatalogFrag() {
        return (CatalogFragment) pages[PAGE_CATALOG];
    }

    public void setExtras(Bundle extras) {
        this.extras = extras == null ? new Bundle() : extras;
    }

    /**
     * Shows the newly loaded lesson on the pages made so far (later pages get it as arguments).
     */
    public void refreshFragments(LessonDTO lessonDTO, Bundle extras) {
        setExtras(extras);
        for (Fragment page : pages) {
            if (page instanceof LessonPage) {
                ((LessonPage) page).refresh(lessonDTO, this.extras);
            }
        }
    }

    public void renderBuyState(int buyState) {
        for (Fragment page : pages) {
            if (page instanceof LessonPage) {
                ((LessonPage) page).renderBuyState(buyState);
            }
        }
    }

    /**
     * The scrolling view of the page at the position, or null.
     */
    public View getScrollableView(int position) {
        if (position < 0 || position >= PAGE_COUNT) {
            return null;
        }
        Fragment page = pages[position];
        return page instanceof LessonPage ? ((LessonPage) page).getScrollableView() : null;
    }
}
