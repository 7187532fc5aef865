/*
 * Hosts AccountFragment in a FrameLayout created in code, whose id R.id.container is also what
 * getContainerId reports.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.AccountFragment;

/**
 * 功能描述 我的账户
 * 
 */
public class MyAccountActivity extends BaseActivity3 {

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before the content is set; on API 19 and above the container applies
		// fitsSystemWindows itself.
		autoFitSystemWindows = false;

		FrameLayout frameLayout = new FrameLayout(this);
		if (Build.VERSION.SDK_INT >= 19) {
			frameLayout.setFitsSystemWindows(true);
		}
		// The id must be set before the replace below can target this container.
		frameLayout.setId(R.id.container);
		this.setContentView(frameLayout);

		getSupportFragmentManager().beginTransaction().replace(R.id.container, new AccountFragment()).commit();
	}

	@Override
	protected int getContainerId() {
		return R.id.container;
	}
}
