/*
 * Shows the login UI as a dialog-style activity. The LoginModule's LoginView is centred at a width
 * of 300dp over a translucent full-screen backdrop, and the content fades in on create. Back, a
 * tap on the backdrop or a successful login all run the same exit animation. onAnimationEnd then
 * finishes the activity and sets RESULT_OK only when the login succeeded.
 */
package com.valrevio.kdtk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.LoginModule;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.LoginView;

/**
 * 登录Dialog
 * 
 */
public class LoginDialog extends Activity implements View.OnClickListener, Animation.AnimationListener {

    private FrameLayout contentFrame;
    /**
     * Set by the login callback and read only in onAnimationEnd to decide the result code.
     */
    private boolean loginSucceeded;

    private void dismissWithAnimation(Context context) {
        Animation a = AnimationUtils.loadAnimation(context, R.anim.out_to_hidden);
        a.setDuration(400);
        // The activity listens to its own exit animation, so it finishes only after the fade-out
        // completes.
        a.setAnimationListener(this);
        contentFrame.startAnimation(a);
    }

    @Override
    public void onBackPressed() {
        dismissWithAnimation(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginModule module = new LoginModule(this, 0);
        module.setDelegate(loginCallback);
        LoginView loginView = module.getLoginView();
        loginView.removeViewAt(0);

        setContentView(loginView);

        Window windows = getWindow();
        ViewGroup decorView = (ViewGroup) windows.getDecorView();
        // The platform content frame is the view that gets animated and that hosts the backdrop.
        contentFrame = (FrameLayout) ((ViewGroup) decorView.getChildAt(0)).findViewById(android.R.id.content);
        // 添加背景
        View v = new View(loginView.getContext());
        v.setId(R.id.v_empty);
        v.setOnClickListener(this);
        // Index 0 puts the backdrop beneath the login view, so only taps outside the login view
        // reach it.
        contentFrame.addView(v, 0);
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(vParams);
        // An alpha of 0x7A is 122 out of 255, which is about 48% black.
        v.setBackgroundColor(0x7A000000);
        Animation a = AnimationUtils.loadAnimation(loginView.getContext(), R.anim.in_from_hidden);
        a.setDuration(400);
        contentFrame.startAnimation(a);
        FrameLayout.LayoutParams lParams =
                new FrameLayout.LayoutParams(DisplayUtil.dipToPixels(getResources(), 300),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        lParams.gravity = Gravity.CENTER;
        loginView.setLayoutParams(lParams);
        loginView.setBackgroundResource(R.drawable.icon_shadow);
        // A transparent window background with MATCH_PARENT size lets the backdrop cover the whole
        // screen.
        windows.setBackgroundDrawableResource(R.color.transparent);
        android.view.WindowManager.LayoutParams params = windows.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        windows.setAttributes(params);
    }

    private LoginModule.LoginModuleCallback loginCallback = new LoginModule.LoginModuleCallback() {

        @Override
        public void onProblemClick(int type) {

        }

        @Override
        public void loginSucc(boolean isForceLogin) {
            // The flag is set in the same call that starts the animation, before the animation can
            // end, so onAnimationEnd sees it.
            dismissWithAnimation(getLayoutInflater().getContext());
            loginSucceeded = true;
            CustomToast.showToast("登录成功");

        }

        @Override
        public void forgetPwd() {
            Intent intent = new Intent(LoginDialog.this, ForgotPwdActivity.class);
            LoginDialog.this.startActivity(intent);
            overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
        }

    };

    @Override
    public void onAnimationEnd(Animation paramAnimation) {
        // The frame stays hidden after the fade-out ends, until finish takes effect.
        contentFrame.setVisibility(View.INVISIBLE);
        if (loginSucceeded) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onAnimationRepeat(Animation paramAnimation) {

    }

    @Override
    public void onAnimationStart(Animation paramAnimation) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_empty) {
            // Backdrop taps are ignored while an animation is attached to the frame, so a running
            // dismiss is not started twice.
            if (contentFrame.getAnimation() == null) {
                dismissWithAnimation(v.getContext());
            }
        }
    }

}
