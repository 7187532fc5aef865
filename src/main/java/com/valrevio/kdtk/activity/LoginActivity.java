/*
 * Puts up the LoginView built by LoginModule and acts on its delegate. A successful login starts
 * the home action and closes this screen; forgot-password opens ForgotPwdActivity. An underlined
 * "遇到问题?" link is added at the bottom of the view's root FrameLayout. It opens FeedBackActivity
 * with a type chosen by which tab is showing.
 */
package com.valrevio.kdtk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.AppNavigator;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.module.LoginModule;
import com.valrevio.kdtk.push.FeedBackActivity;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.view.LoginView;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginModule mLoginModule = new LoginModule(this);
		mLoginModule.setDelegate(loginDelegate);
		LoginView view = mLoginModule.getLoginView();
		setContentView(view);
		addProblemLink(view);
	}
	
	private void addProblemLink(final LoginView loginView){
		Context context = this.getLayoutInflater().getContext();
		TextView tvProblem = new TextView(context);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		flp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		tvProblem.setGravity(Gravity.CENTER);
		tvProblem.setLayoutParams(flp);
		// The pixel size of 1 dp is used as the unit for padding: 10 dp on three sides and 20 dp
		// at the bottom. If it returns 3, that is 30, 30, 30 and 90 px.
		int baseDp = DisplayUtil.dp2px(this.getResources(), 1);
		tvProblem.setPadding(10 * baseDp, 10 * baseDp, 10 * baseDp, 20 * baseDp);
		
		String str = "遇到问题?";
		tvProblem.setText(str);
		TextPaint paint = tvProblem.getPaint();
		// setFlags replaces every paint flag with underline alone, so anti-aliasing is turned back
		// on on the next line.
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		paint.setAntiAlias(true);
		tvProblem.setTextColor(0xa3333333);
		tvProblem.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.txt_xsmall));
		// The root view must be a FrameLayout, to match the cast and the FrameLayout.LayoutParams
		// set above.
		FrameLayout parent = (FrameLayout) loginView.getRootView();
		parent.addView(tvProblem);
		tvProblem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, FeedBackActivity.class);
				// The login tab sends type 1 and the register tab sends 4. Any other tab sends no
				// type extra.
				if (loginView.getCurType() == R.id.login_button) {
					intent.putExtra("type", 1);
				} else if (loginView.getCurType() == R.id.register_button) {
					intent.putExtra("type", 4);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			}
		});
	}
	
	/**
	 * 登录代理类
	 */
	private LoginModule.LoginDelegate loginDelegate = new LoginModule.LoginDelegate() {

		@Override
		public void loginSucc(boolean reqChannel) {
			UserInfo userInfo = BeanManager.getBean(UserInfo.class);
			// Finishing after starting home means this login screen does not stay in the back
			// stack.
			Intent intent = new Intent(AppNavigator.getHomeAction(getApplicationContext()));
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			
			finish();
		}
		
		@Override
		public void forgetPwd() {
			Intent intent = new Intent(LoginActivity.this, ForgotPwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.no_change);
			
		}
    };
}
