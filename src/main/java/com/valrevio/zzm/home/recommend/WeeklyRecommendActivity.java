/*
 * Shows the weekly recommendations passed under the intent extra "recommends" in a
 * WeeklyRecommendListView. The title comes from the "title" extra, or from a default string when
 * that extra is missing or empty. initData renders into the view found in initViews, so initViews
 * must run first.
 */
package com.valrevio.zzm.home.recommend;

import android.os.Bundle;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.WeekRecommendDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.view.WeeklyRecommendListView;

import java.util.List;

public class WeeklyRecommendActivity extends BaseActivity3 {
    private WeeklyRecommendListView recommendListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_recommend);
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setTitleText(getString(R.string.week_recommend));
        }else{
            setTitleText(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must hold a WeeklyRecommendListView under this id, or the cast fails.
        recommendListView = (WeeklyRecommendListView) findViewById(R.id.view_weekly_recommend_list);
    }

    @Override
    protected void initData() {
        super.initData();
        List<WeekRecommendDTO> recommends = (List<WeekRecommendDTO>) getIntent().getSerializableExtra("recommends");
        // Nothing is rendered for an empty list, so the view keeps its initial state.
        if (!ListUtils.isEmpty(recommends)) {
            recommendListView.render(recommends);
        }
    }
}
