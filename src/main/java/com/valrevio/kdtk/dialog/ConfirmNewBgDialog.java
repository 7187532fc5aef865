/*
 * An Activity shown as a dialog and started through launch with a "type" extra. Type 1 shows a
 * login-conflict prompt that back presses cannot close, type 2 shows a mobile-network warning, and
 * any other type finishes at once. Each button finishes the activity, then acts according to the
 * type.
 */
package com.valrevio.kdtk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.util.ActivityUtil;
import com.valrevio.kdtk.util.AppState;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;
import com.valrevio.mediator.event.ReloginEvent;

public class ConfirmNewBgDialog extends Activity implements View.OnClickListener {
    protected boolean closable = true;

    private TextView cancelButton;
    private TextView sureButton;
    private TextView labelView;
    private TextView descView;
    private View rootView;
    private View containerView;
    /**
     * Read from the "type" extra in onCreate before initViews, which depends on it; defaults to 0.
     */
    private int dialogType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.activity_confirm_new_bg);
        initViews();
    }

    public static void launch(int type) {
        // ignore launches that follow each other within 200 ms
        if (System.currentTimeMillis() - AppState.lastConfirmDialogTime > 200) {
            // The timestamp lives in AppState, so the 200 ms window is shared by every caller of
            // launch.
            AppState.lastConfirmDialogTime = System.currentTimeMillis();
            Intent intent = new Intent(AndroidBase.getBaseContext(), ConfirmNewBgDialog.class);
            intent.putExtra("type", type);
            // Required because the activity is started from the application context rather than
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AndroidBase.getBaseContext().startActivity(intent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Super is never called, so the Activity's default outside-touch finishing does not run;
        // the value only reports whether the touch counts as handled.
        return closable;
    }

    @Override
    public void onBackPressed() {
        // Back presses do nothing while closable is false, which initViews sets for type 1.
        if (closable) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation to every finish, including the immediate one for unknown
        // types.
        overridePendingTransition(0, R.anim.out_to_hidden);
    }

    protected void initViews() {
        rootView = findViewById(R.id.view_root);
        labelView = (TextView) findViewById(R.id.tvLabel);
        cancelButton = (TextView) findViewById(R.id.tvCancel);
        sureButton = (TextView) findViewById(R.id.tvSure);
        descView = (TextView) findViewById(R.id.tvDesc);
        containerView = findViewById(R.id.ll_container);
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        switch (dialogType) {
            case 1:
                showLoginConflict();
                // Set after the views are filled, making the login-conflict prompt closable only
                // through its buttons.
                closable = false;
                break;
            case 2:
                showMobileWarning();
                break;
            default:
                // For example, a missing extra gives type 0 and the activity closes right away.
                finish();
                break;
        }
    }

    public void showLoginConflict() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containerView.getLayoutParams();
        params.topMargin = DensityUtil.dp2px(12);
        // The single-argument setTextSize uses sp, so all three sizes match the explicit sp on
        // sureButton.
        labelView.setTextSize(18);
        sureButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        cancelButton.setTextSize(18);
        rootView.setMinimumHeight(0);
        descView.setVisibility(View.GONE);
        FragmentTags.setText(labelView, "您的账号已在其他设备上登录，请重新登录");
        cancelButton.setText("取消");
        sureButton.setText("重新登录");
    }

    public void showMobileWarning() {
        cancelButton.setText("取消");
        sureButton.setText("继续播放");
        FragmentTags.setText(descView, "您正在使用移动网络，在线播放将产生流量费用");
    }

    @Override
    public void onClick(View v) {
        // finish does not end this method, so the navigation below still runs after it.
        finish();
        if (R.id.tvSure == v.getId()) {
            switch (dialogType) {
                case 1:
                    ContentNavigator.toLogin(this);
                    break;
                case 2:
                    // For type 2, confirming posts a ReloginEvent instead of opening a screen.
                    ActivityUtil.postEvent(new ReloginEvent());
                    break;
                default:
                    break;
            }
        } else if (R.id.tvCancel == v.getId()) {
            if (dialogType == 1) {
                // Only type 1 navigates on cancel; for type 2, cancel just closes.
                ContentNavigator.toHome(this, 0);
            }
        }
    }
}
