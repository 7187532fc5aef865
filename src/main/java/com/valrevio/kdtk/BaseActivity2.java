package com.valrevio.kdtk;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.valrevio.base.activity.BaseActivity;
import com.valrevio.kdtk.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens with the common title bar (R.layout.common_head1: the bar bar_top with the
 * back button img_back and the text title). A page whose layout holds no bar gets one on top; a
 * screen without a bar says so through hasTitleBar(), hasActionBar() or isTopBarEnabled().
 * <p>
 * The first setContentView runs the screen's set-up in this order: initParams() (false closes the
 * screen), initViews(), initDatas(), bindActions().
 */
public class BaseActivity2 extends BaseActivity {

    /**
     * The screens of this kind that are open, by class name, oldest first.
     */
    private static final List<String> openScreens = new ArrayList<String>();

    /**
     * Whether the login screen is open beneath this screen, so that what this screen does (a
     * registration, say) can hand over to it.
     */
    protected boolean fromLogin;

    private boolean initialised;
    private Button bottomButton;
    /**
     * The user signed in when the screen opened; see needCheckLogin().
     */
    private Long openedByUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openedByUserId = UserManager.getInstance().getUserId();
        fromLogin = openScreens.contains(LOGIN_ACTIVITY);
        openScreens.add(getClass().getName());
    }

    @Override
    protected void onDestroy() {
        openScreens.remove(getClass().getName());
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen opened by a signed-in user shows that user's data. When the user has signed out
        // since, the screen asks for a login instead of going on with a session that is gone.
        if (needCheckLogin() && needLogin() && openedByUserId != null
                && UserManager.getInstance().getUserId() == null) {
            openedByUserId = null;
            showLoginDialog();
        }
    }

    private boolean wantsTitleBar() {
        return hasTitleBar() && hasActionBar() && isTopBarEnabled();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (wantsTitleBar()) {
            super.setContentView(TitleBars.withHead(this, layoutResID));
        } else {
            super.setContentView(layoutResID);
        }
        onContentSet();
    }

    @Override
    public void setContentView(View view) {
        if (wantsTitleBar()) {
            super.setContentView(TitleBars.withHead(this, view, view.getLayoutParams()));
        } else {
            super.setContentView(view);
        }
        onContentSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (wantsTitleBar()) {
            super.setContentView(TitleBars.withHead(this, view, params));
        } else {
            super.setContentView(view, params);
        }
        onContentSet();
    }

    private void onContentSet() {
        if (wantsTitleBar()) {
            initTitle();
        }
        TitleBars.bindBack(this);
        if (initialised) {
            return;
        }
        initialised = true;
        if (!initParams()) {
            finish();
            return;
        }
        initViews();
        initDatas();
        bindActions();
    }

    // ---- set-up steps ----

    /**
     * Reads what the screen was opened with. Returning false closes the screen.
     */
    protected boolean initParams() {
        return true;
    }

    protected void initViews() {
    }

    protected void initDatas() {
    }

    protected void bindActions() {
    }

    /**
     * Called once the page and its title bar are in place, before the set-up steps; a screen that
     * dresses its bar overrides it.
     */
    public void initTitle() {
    }

    // ---- title bar ----

    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean isTopBarEnabled() {
        return true;
    }

    protected void setTitleText(String title) {
        TitleBars.setTitle(this, title);
    }

    protected void setHeadTitle(String title) {
        setTitleText(title);
    }

    protected void setTopTitle(String title) {
        setTitleText(title);
    }

    protected void setTitleRes(int titleRes) {
        setTitleText(getString(titleRes));
    }

    protected void setHeaderTitle(int titleRes) {
        setTitleText(getString(titleRes));
    }

    /**
     * Shows a full-width button at the bottom of the screen with the text; a tap calls
     * onBottomButtonClick(). The page keeps clear of it.
     */
    protected void setBottomButtonText(String text) {
        if (bottomButton == null) {
            final FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
            final View page = content.getChildCount() > 0 ? content.getChildAt(0) : null;
            bottomButton = new Button(this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = android.view.Gravity.BOTTOM;
            content.addView(bottomButton, params);
            bottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBottomButtonClick();
                }
            });
            if (page != null) {
                bottomButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                            int oldTop, int oldRight, int oldBottom) {
                        FrameLayout.LayoutParams pageParams = (FrameLayout.LayoutParams) page.getLayoutParams();
                        int height = bottom - top;
                        if (pageParams.bottomMargin != height) {
                            pageParams.bottomMargin = height;
                            page.setLayoutParams(pageParams);
                        }
                    }
                });
            }
        }
        bottomButton.setText(text);
        bottomButton.setVisibility(View.VISIBLE);
    }

    protected void onBottomButtonClick() {
    }

    // ---- login ----

    /**
     * Whether the screen belongs to the signed-in user and asks for a login once that user has
     * signed out. The login and registration screens answer false.
     */
    protected boolean needCheckLogin() {
        return true;
    }

    protected boolean needLogin() {
        return true;
    }
}
