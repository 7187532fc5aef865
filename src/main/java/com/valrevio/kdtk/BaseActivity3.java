package com.valrevio.kdtk;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrevio.base.activity.BaseActivity;

/**
 * Base of most screens. Set useBaseLayout to false before setContentView for a page that wants no
 * common title bar (R.layout.common_head1) on top; a page whose layout holds its own bar (bar_top)
 * gets none either. With translucent system bars the page container (getContainerId()) is made to
 * fit the system windows unless autoFitSystemWindows is turned off.
 * <p>
 * The first setContentView runs the screen's set-up in this order: initParams(),
 * readIntentExtras(), initTitleBar(), findViews(), initView(), initViews(), bindViews(),
 * initData(), setupPager(), initListeners(), bindListeners(), onPostInit(). Data comes before the
 * pager and the listeners: screens hand what initData makes (adapters, services) to their pager in
 * setupPager and to their views in initListeners.
 */
public class BaseActivity3 extends BaseActivity {

    protected boolean useBaseLayout = true;
    protected boolean autoFitSystemWindows = true;

    private boolean initialised;

    @Override
    public void setContentView(int layoutResID) {
        if (useBaseLayout) {
            super.setContentView(TitleBars.withHead(this, layoutResID));
        } else {
            super.setContentView(layoutResID);
        }
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        if (useBaseLayout) {
            super.setContentView(TitleBars.withHead(this, view, view.getLayoutParams()));
        } else {
            super.setContentView(view);
        }
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (useBaseLayout) {
            super.setContentView(TitleBars.withHead(this, view, params));
        } else {
            super.setContentView(view, params);
        }
        onContentSet();
    }

    private void onContentSet() {
        fitSystemWindows();
        TitleBars.bindBack(this);
        if (initialised) {
            return;
        }
        initialised = true;
        initParams();
        readIntentExtras();
        initTitleBar();
        findViews();
        initView();
        initViews();
        bindViews();
        initData();
        setupPager();
        initListeners();
        bindListeners();
        onPostInit();
    }

    /**
     * Under a translucent status bar the page would be drawn beneath it; the container pads itself
     * instead.
     */
    private void fitSystemWindows() {
        if (!autoFitSystemWindows || !supportsTranslucentBars()) {
            return;
        }
        int flags = getWindow().getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) == 0) {
            return;
        }
        View container = getContainerId() != 0 ? findViewById(getContainerId()) : null;
        if (container == null) {
            ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
            container = content.getChildCount() > 0 ? content.getChildAt(0) : null;
        }
        if (container != null) {
            container.setFitsSystemWindows(true);
        }
    }

    /**
     * The id of the view that holds the page; 0 for the page's root.
     */
    protected int getContainerId() {
        return 0;
    }

    /**
     * Whether the screen can still show what it loads: not finishing and not destroyed.
     */
    protected boolean checkState() {
        return isAlive && !isFinishing();
    }

    // ---- set-up steps ----

    protected void initParams() {
    }

    protected void readIntentExtras() {
    }

    protected void initTitleBar() {
    }

    protected void findViews() {
    }

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void bindViews() {
    }

    protected void setupPager() {
    }

    protected void initListeners() {
    }

    protected void bindListeners() {
    }

    protected void initData() {
    }

    protected void onPostInit() {
    }

    // ---- title bar ----

    protected void setTitleText(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setTitleText(int titleRes) {
        TitleBars.setTitle(this, getString(titleRes));
    }

    protected void setHeadTitle(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setBarTitle(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setBarTitle(int titleRes) {
        setBarTitle(getString(titleRes));
    }

    /**
     * The title bar's title, from a string resource.
     */
    protected void initTitle(int titleRes) {
        setBarTitle(getString(titleRes));
    }
}
