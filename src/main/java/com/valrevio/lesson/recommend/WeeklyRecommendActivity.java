/*
 * Shows the weekly recommendation list passed in through the launching intent, titled by the
 * "title" extra or a default string resource. The list view is found in initViews and filled in
 * initData, so initData relies on initViews having assigned listView first.
 */
package com.valrevio.lesson.recommend;

import android.os.Bundle;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.yt.ytdeep.client.dto.WeekRecommendDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.lesson.R;
import com.valrevio.lesson.recommend.view.WeeklyRecommendListView;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 每周推荐列表
 *
 */
public class WeeklyRecommendActivity extends BaseActivity {
    private WeeklyRecommendListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekly_recommend);
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitleText(getString(R.string.week_recommend));
        } else {
            setTitleText(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected void setupTitle() {
        super.setupTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (WeeklyRecommendListView) findViewById(R.id.view_weekly_recommend_list);
    }

    @Override
    protected void initData() {
        super.initData();
        // The list cast is unchecked, so elements of the wrong type under "recommends" would only
        // fail when the items are read.
        List<WeekRecommendDTO> recommends = (List<WeekRecommendDTO>) getIntent().getSerializableExtra("recommends");
        ModuleDTO moduleDTO = (ModuleDTO) getIntent().getSerializableExtra("moduleDTO");
        // A null or empty list leaves the list view untouched, and moduleDTO is passed on even if
        // it is null.
        if (!CollectionUtils.isEmpty(recommends)) {
            listView.setWeeklyData(recommends,moduleDTO);
        }


    }
}
