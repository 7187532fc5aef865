/*
 * Searches the resources of one book, with two fragments that take turns in the flContent
 * container. The keyword fragment lists stored keywords and the resource fragment lists search
 * results. Typing in the search bar switches to the results and runs a search. Clearing the bar
 * empties the results and brings back the keywords. Choosing a keyword stores it and writes it
 * into the bar. Choosing a resource stores its title as a keyword and opens that resource. The
 * keyword list is stored again when the activity is destroyed.
 */
package com.valrevio.zzm.home.bookshelf.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.qr.QrCodeUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.AddBookBar;

import java.util.Arrays;

/**
 * 查询教材教辅资源
 */
public class SearchBookResourceActivity extends BaseActivity3 implements View.OnClickListener{
    private AddBookBar searchBar;  //搜索条
    private KeywordSearchFragment keywordFragment;  //搜索关键字及历史记录。
    private ResourceSearchFragment resourceFragment;  //搜索教材教辅资源。
    /**
     * The fragment last put into the container, kept so switchFragment can skip a replace of the
     * fragment already shown.
     */
    private Fragment currentFragment;  //当前显示的Fragment
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_book_resource);
    }

    @Override
    protected void initParams() {
        super.initParams();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The keyword fragment is null only if initViews never ran, so there is nothing to store
        // or release.
        if (keywordFragment!=null) {
            keywordFragment.storeItemList();  //结束前缓存搜索关键字列表
            keywordFragment.release();  //释放资源
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        searchBar = (AddBookBar) findViewById(R.id.bar_top);
        // searchListener is a field initializer, so it is already built when the activity object
        // is constructed and is not null here.
        searchBar.setDelegate(searchListener);
        searchBar.setSearchHint(UiUtils.getString(R.string.search_resource));
        resourceFragment = new ResourceSearchFragment();
        Bundle argsBundle = new Bundle();
        // The book id defaults to 0 when the intent carries none. The same bundle is given to both
        // fragments.
        argsBundle.putLong("bookId", getIntent().getLongExtra("bookId", 0));
        resourceFragment.setArguments(argsBundle);
        resourceFragment.setDelegate(new ResourceSearchFragment.ResourceSearchListener() {
            /*
            选择了资源
             */
            @Override
            public void onItemClick(ResourceDTO resource) {
                keywordFragment.storeSearchKeyword(resource.getTitle());
                // The chosen resource is also passed as a one-item list.
                QrCodeUtils.displaySingleResource(SearchBookResourceActivity.this, resource, resource.getPcrId(), null, Arrays.asList(resource));
            }
        });
        keywordFragment = new KeywordSearchFragment();
        keywordFragment.setArguments(argsBundle);
        keywordFragment.setDelegate(new KeywordSearchFragment.KeywordSearchListener() {
            /*
            搜索关键词
             */
            @Override
            public void onItemClick(String searchKeyword) {
                //将关键词写入searchBar
                keywordFragment.storeSearchKeyword(searchKeyword);
                searchBar.search(searchKeyword);
            }
        });
        //默认显示搜索关键字列表
        switchFragment(resourceFragment);
        // The resource fragment is put in first and then replaced by the keyword fragment, so the
        // keyword list is what appears and currentFragment ends up pointing to it.
        switchFragment(keywordFragment);

        // A click on the bar itself reaches onClick below, which closes the activity.
        searchBar.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
    }

    /*
    搜索条事件监听
     */
    private AddBookBar.Delegate searchListener = new AddBookBar.Delegate() {
        @Override
        public void onTextChanged(String title) {
            /*
            搜索条文本内容变化时，显示资源搜索结果
             */
            switchFragment(resourceFragment);
            resourceFragment.search(title);
        }

        @Override
        public void onScanClick() {
            /*
            扫码
             */
        }

        @Override
        public void onSearchClick(String title) {
        }

        @Override
        public void onClearClick() {
            /*
            清空搜索条，并显示关键字列表
             */
            resourceFragment.clearSearchResult();
            switchFragment(keywordFragment);
        }
    };

    /**
     * 切换显示的片段
     * @param fragment
     */
    private void switchFragment(Fragment fragment){
        // Fragments are compared by identity, so only a different instance triggers a replace.
        if (fragment!=currentFragment) {
            currentFragment = fragment;
            // commitAllowingStateLoss lets the switch happen after the activity state has been
            // saved without an IllegalStateException, at the risk of the switch being lost if the
            // state is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.flContent, currentFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {  //点击X
        finish();
    }
}
