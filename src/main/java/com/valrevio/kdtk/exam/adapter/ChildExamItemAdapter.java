/*
 * Pager adapter nested inside a material's page, with one page per ExamOperate in the list it is
 * given. Each page is inflated by the shared ExamItemPageBinder and numbered through the parent
 * ExamItemPagerAdapter. The material itself is left off these child pages.
 */
package com.valrevio.kdtk.exam.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.valrevio.kdtk.exam.operate.ExamOperate;

import java.util.List;

/**
 * The items under one material, a page each, inside the material's page of the exercise.
 */
public class ChildExamItemAdapter extends PagerAdapter {

    private final ExamItemPagerAdapter parent;
    private final ExamItemPageBinder binder;
    private final List<ExamOperate> operates;
    /**
     * The item count shown after the slash on every child page.
     */
    private final int total;

    ChildExamItemAdapter(ExamItemPagerAdapter parent, ExamItemPageBinder binder, List<ExamOperate> operates, int total) {
        this.parent = parent;
        this.binder = binder;
        this.operates = operates;
        this.total = total;
    }

    public List<ExamOperate> getOperates() {
        return operates;
    }

    @Override
    public int getCount() {
        return operates.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is also the key object that instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = binder.create(container);
        ExamOperate operate = operates.get(position);
        // The material shows above, on the material's page.
        binder.bind(view, operate, parent.numberOf(operate), total, false);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are made again when an item arrived.
        return POSITION_NONE;
    }
}
