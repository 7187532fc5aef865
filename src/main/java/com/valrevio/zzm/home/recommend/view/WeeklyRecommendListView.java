/*
 * Wraps a vertical RecyclerView that lists weekly recommendations through WeeklyRecommendAdapter.
 * Nested scrolling is off, so the list scrolls with an enclosing scrolling parent instead of
 * scrolling itself. render hands the whole list to the adapter, and hideFirstItemPaddingTop
 * forwards to the adapter's own setting.
 */
package com.valrevio.zzm.home.recommend.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yt.ytdeep.client.dto.WeekRecommendDTO;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.adapter.WeeklyRecommendAdapter;

import java.util.List;

/**
 * @see WeeklyRecommendActivity
 * @see WeeklyRecommendAdapter
 *
 */
public class WeeklyRecommendListView extends BaseButtonView {
    private RecyclerView recyclerView;
    private WeeklyRecommendAdapter recommendAdapter;

    public WeeklyRecommendListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeeklyRecommendListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeeklyRecommendListView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // The base class's setup runs first, and then view_common_list is inflated into this view.
        super.initView(context, attrs);
        View.inflate(context, R.layout.view_common_list, this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_common_list);
        // With nested scrolling off, the list does not scroll on its own inside a scrolling
        // parent.
        recyclerView.setNestedScrollingEnabled(false);
        recommendAdapter = new WeeklyRecommendAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(recommendAdapter);
    }

    /**
     * The list is handed to the adapter without any empty or null check here.
     */
    public void render(List<WeekRecommendDTO> recommends){
        recommendAdapter.setData(recommends);
    }

    /**
     * Only forwards to the adapter, which controls how the first row's top padding changes.
     */
    public void hideFirstItemPaddingTop() {
        recommendAdapter.setHideFirstItemPaddingTop();
    }
}
