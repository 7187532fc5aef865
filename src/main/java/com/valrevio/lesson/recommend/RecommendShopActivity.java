/*
 * Shows a list of shops passed in through the launching intent, under a title taken from the
 * "title" extra or a default string resource. initViews looks up the list view and initData fills
 * it, so initData depends on initViews having run first.
 */
package com.valrevio.lesson.recommend;

import android.os.Bundle;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.yt.ytdeep.client.dto.ShopDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.lesson.R;
import com.valrevio.lesson.recommend.view.RecommendShopListView;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class RecommendShopActivity extends BaseActivity {
    private RecommendShopListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommond_shop);
        // An empty or missing title extra falls back to the resource string.
        if (TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setTitleText(getString(R.string.high_quality_book_house));
        } else {
            setTitleText(getIntent().getStringExtra("title"));
        }

    }

    @Override
    protected boolean isDoubleTitle() {
        return super.isDoubleTitle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        listView = (RecommendShopListView) findViewById(R.id.view_recommend_shop);
    }

    @Override
    protected void initData() {
        super.initData();
        List<ShopDTO> shops = (List<ShopDTO>) getIntent().getSerializableExtra("shops");
        ModuleDTO moduleDTO = (ModuleDTO) getIntent().getSerializableExtra("moduleDTO");
        // CollectionUtils.isEmpty is also true for null, so a missing or empty shops extra leaves
        // the list unfilled. moduleDTO is passed on even if it is absent.
        if (!CollectionUtils.isEmpty(shops)) {
            listView.setShopData(shops,moduleDTO);
        }

    }
}
