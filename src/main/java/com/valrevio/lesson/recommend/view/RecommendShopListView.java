/*
 * A vertical, non-nested-scrolling list of shops for the recommend page. initView builds a
 * RecyclerView with a ShopAdapter, and setShopData and clearShops hand data straight to that
 * adapter.
 */
package com.valrevio.lesson.recommend.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.yt.ytdeep.client.dto.ShopDTO;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.lesson.R;
import com.valrevio.lesson.recommend.adapter.ShopAdapter;

import java.util.List;

/**
 * 推荐页面店铺展示列表
 *
 */
public class RecommendShopListView extends BaseLinearView {

  private RecyclerView recyclerView;
  private ShopAdapter shopAdapter;

  public RecommendShopListView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public RecommendShopListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RecommendShopListView(Context context) {
    super(context);
  }

  @Override
  protected void initView(Context context, AttributeSet attrs) {
    // The base class runs its setup first, then the shared list layout is inflated into this view.
    super.initView(context, attrs);

    View.inflate(context, R.layout.view_common_list, this);

    recyclerView = (RecyclerView) this.findViewById(R.id.rv_common_list);
    // Stops the list from scrolling on its own, so an enclosing scrolling parent handles all
    // scrolling.
    recyclerView.setNestedScrollingEnabled(false);

    shopAdapter = new ShopAdapter(context);
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    recyclerView.setAdapter(shopAdapter);
  }

  /**
   * The module is passed to the adapter together with the shops.
   */
  public void setShopData(List<ShopDTO> shops, ModuleDTO moduleDTO) {
    shopAdapter.setData(shops, moduleDTO);
  }

  /**
   * Empties the adapter; the view itself stays visible.
   */
  public void clearShops() {
    shopAdapter.clear();
  }
}
