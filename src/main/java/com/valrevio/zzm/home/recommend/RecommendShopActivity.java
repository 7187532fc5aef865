/*
 * Shows a list of recommended shops passed under the intent extra "shops" in a
 * RecommendShopListView. The title is taken from the "title" extra, or from a default string when
 * that extra is missing or empty. initData renders into the view that initViews looks up, so
 * initViews must run first.
 */
package com.valrevio.zzm.home.recommend;

import android.os.Bundle;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.ShopDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.util.ListUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.home.recommend.view.RecommendShopListView;

import java.util.List;

public class RecommendShopActivity extends BaseActivity3{
    private RecommendShopListView shopListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommond_shop);
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))){
            setTitleText(getString(R.string.high_quality_book_house));
        }else{
            setTitleText(getIntent().getStringExtra("title"));
        }
    }

    @Override
    protected boolean checkState() {
        return super.checkState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The layout must hold a RecommendShopListView under this id, or the cast fails.
        shopListView = (RecommendShopListView) findViewById(R.id.view_recommend_shop);
    }

    @Override
    protected void initData() {
        super.initData();
        List<ShopDTO> shops = (List<ShopDTO>) getIntent().getSerializableExtra("shops");
        // render is called only when the list has items, so an empty list leaves the view as it
        // was inflated.
        if (!ListUtils.isEmpty(shops)) {
            shopListView.render(shops);
        }
    }
}
