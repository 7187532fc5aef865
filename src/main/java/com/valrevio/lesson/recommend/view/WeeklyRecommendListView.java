/*
 * A vertical list of weekly recommendations for the recommend page. initView builds a RecyclerView
 * backed by a WeeklyRecommendAdapter, and setWeeklyData and clearRecommends pass straight through
 * to that adapter.
 */
package com.valrevio.lesson.recommend.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.yt.ytdeep.client.dto.WeekRecommendDTO;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.lesson.R;
import com.valrevio.lesson.recommend.adapter.WeeklyRecommendAdapter;

import java.util.List;

/**
 * 推荐页面每周荐列表
 *
 */
public class WeeklyRecommendListView extends BaseLinearView {

  private RecyclerView recyclerView;
  private WeeklyRecommendAdapter weeklyAdapter;
  
  public WeeklyRecommendListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  
  public WeeklyRecommendListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public WeeklyRecommendListView(Context context) {
    super(context);
  }

  @Override
  protected void initView(Context context, AttributeSet attrs) {
    // Base setup runs first, then the shared list layout is inflated into this view.
    super.initView(context, attrs);
    
    View.inflate(context, R.layout.view_common_list, this);
    
    recyclerView = (RecyclerView) this.findViewById(R.id.rv_common_list);
    // Nested scrolling is off, so an enclosing scrolling parent scrolls the list rather than the
    // list itself.
    recyclerView.setNestedScrollingEnabled(false);
    
    weeklyAdapter = new WeeklyRecommendAdapter(context);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(weeklyAdapter);
  }
  
  /**
   * The recommendations and their module go to the adapter together.
   */
  public void setWeeklyData(List<WeekRecommendDTO> recommends, ModuleDTO moduleDTO) {
    weeklyAdapter.setData(recommends, moduleDTO);
  }
  
  /**
   * Empties the adapter but leaves this view's visibility unchanged.
   */
  public void clearRecommends() {
  	weeklyAdapter.clear();
  }
}
