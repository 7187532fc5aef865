/*
 * Hosts a login screen whose tab indicator swaps one child fragment in a single container between
 * a login form and a register form. It also passes a login callback on to the login form.
 */
package com.valrevio.zzm.fragment;

import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.valrevio.zzm.R;
import com.valrevio.zzm.view.LoginTabIndicator;

/**
 * 登陆Fragment
 */
public class LoginFragment extends BaseFragment {
	/**
	 * Receives login success and loading events; setDelegate also hands it to loginTab so the form
	 * can report through it.
	 */
	private LoginCallback delegate;
	private LoginTabIndicator tabIndicator;
	/**
	 * Fragment currently shown in flContainer; switchFragment compares against it so that clicking
	 * the tab already shown commits no transaction.
	 */
	private Fragment currentFragment;
	private LoginFormFragment loginTab;
	/**
	 * Created on the first register tab click and reused on every later click.
	 */
	private RegisterFragment registerTab;

	public LoginCallback getDelegate() {
		return delegate;
	}

	/**
	 * 登陆结果回调
	 */
	public static class LoginCallback {
		public void onLoginSuc() {
		}

		public void showLoading(String text) {
		}

		public void dismissLoading() {
		}
	}

	/**
	 * 设置回调代理
	 */
	public void setDelegate(LoginCallback delegate) {
		this.delegate = delegate;
		// loginTab is only created in initViews, so this must run after the views are built or the
		// call fails on a null reference.
		this.loginTab.setDelegate(delegate);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_login;
	}

	@Override
	protected void initViews() {

		tabIndicator = (LoginTabIndicator) rootView
				.findViewById(R.id.tabIndicator);
		tabIndicator.setDelegate(tabListener);

		// 添加下划线
		TextView tvProblem = (TextView) rootView.findViewById(R.id.tvProblem);
		// setFlags replaces all of the paint's flags, so anti-aliasing is switched back on in the
		// next line.
		tvProblem.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvProblem.getPaint().setAntiAlias(true);

		// 默认展示登陆Tab
		loginTab = new LoginFormFragment();
		switchFragment(loginTab);

	}

	@Override
	protected void initData() {
	}

	// 登陆/注册Tab切换监听
	private LoginTabIndicator.TabClickListener tabListener = new LoginTabIndicator.TabClickListener() {

		@Override
		public void onRegTabClick() {
			if (registerTab == null) {
				registerTab = new RegisterFragment();
			}
			switchFragment(registerTab);
		}

		@Override
		public void onLoginTabClick() {
			switchFragment(loginTab);
		}

	};

	// 切换Fragment
	private void switchFragment(Fragment fragment) {

		if (fragment != currentFragment) {
			currentFragment = fragment;
			getChildFragmentManager().beginTransaction()
					.replace(R.id.flContainer, fragment).commit();
		}

	}
}
