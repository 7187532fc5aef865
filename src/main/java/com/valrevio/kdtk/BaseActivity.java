package com.valrevio.kdtk;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the screens that lay out their own page, title bar included (bar_top with img_back and
 * title, as in R.layout.common_head1 or view_common_head_shadow).
 * <p>
 * The first setContentView runs the screen's set-up in this order: initParams(), setupTitle(),
 * initView(), initViews(), initFragments(), bindPager(), initListeners(), setListeners(),
 * bindActions(), initData(), initDatas(), readIntentAndLoad().
 */
public class BaseActivity extends com.valrevio.base.activity.BaseActivity {

    private boolean initialised;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onContentSet();
    }

    private void onContentSet() {
        TitleBars.bindBack(this);
        if (initialised) {
            return;
        }
        initialised = true;
        initParams();
        setupTitle();
        initView();
        initViews();
        initFragments();
        bindPager();
        initListeners();
        setListeners();
        bindActions();
        initData();
        initDatas();
        readIntentAndLoad();
    }

    // ---- set-up steps ----

    protected void initParams() {
    }

    protected void setupTitle() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void initFragments() {
    }

    protected void bindPager() {
    }

    protected void initListeners() {
    }

    protected void setListeners() {
    }

    protected void bindActions() {
    }

    protected void initData() {
    }

    protected void initDatas() {
    }

    protected void readIntentAndLoad() {
    }

    // ---- title bar ----

    protected void setTitleText(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setHeadTitle(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setActionBarTitle(String title) {
        TitleBars.setTitle(this, title);
    }
}
