/*
 * Wraps a vertical RecyclerView that shows recommended shops through RecommendShopAdapter. Its
 * nested scrolling is turned off, so the list does not run its own nested scrolling inside a
 * scrolling parent. render replaces the adapter's data, and hideFirstItemPaddingTop passes the
 * request on to the adapter.
 */
package com.valrevio.zzm.home.recommend.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yt.ytdeep.client.dto.ShopDTO;
import com.valrevio.kdtk.view.BaseButtonView;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.adapter.RecommendShopAdapter;

import java.util.List;

/**
 * @see RecommendShopActivity
 *
 */
public class RecommendShopListView extends BaseButtonView {
    private RecyclerView recyclerView;
    private RecommendShopAdapter shopAdapter;

    public RecommendShopListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecommendShopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecommendShopListView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // The base view's own setup runs before this layout is inflated into the view.
        super.initView(context, attrs);
        View.inflate(context, R.layout.view_common_list, this);

        recyclerView = (RecyclerView) findViewById(R.id.rv_common_list);
        recyclerView.setNestedScrollingEnabled(false);
        shopAdapter = new RecommendShopAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(shopAdapter);

    }

    /**
     * The list goes to the adapter without any empty or null check here.
     */
    public void render(List<ShopDTO> shops){
        shopAdapter.setData(shops);
    }

    /**
     * Only passes the request to the adapter, which decides how the first row's top padding
     * changes.
     */
    public void hideFirstItemPaddingTop() {
        shopAdapter.setHideFirstItemPaddingTop();
    }
}
