/*
 * Builds a screen in code: a fragment area laid out below bar_top plus the common head shadow
 * layout. It then fills that area with PayHistoryFragment and sets the bar title.
 */
package com.valrevio.zzm.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.pay.PayDataModel;
import com.valrevio.pay.PayHistoryFragment;
import com.valrevio.zzm.R;

public class PayHistoryActivity extends BaseActivity3 {

	private PayHistoryFragment historyFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		RelativeLayout rootLayout = new RelativeLayout(this);
		if (Build.VERSION.SDK_INT >= 19) {
			rootLayout.setFitsSystemWindows(true);
		}

		FrameLayout parent = new FrameLayout(this);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// BELOW takes effect only if a view with id bar_top is in rootLayout, and here it can only
		// come from the inflated head shadow layout.
		layoutParam.addRule(RelativeLayout.BELOW, R.id.bar_top);
		parent.setLayoutParams(layoutParam);
		rootLayout.addView(parent);
		// android.R.id.custom is the container id that the replace below targets.
		parent.setId(android.R.id.custom);

		View.inflate(this, R.layout.view_common_head_shadow, rootLayout);

		this.setContentView(rootLayout);

		historyFragment = new PayHistoryFragment();
		// The data model is set before the transaction is committed.
		historyFragment.setPayDataModel(new PayDataModel());
		getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, historyFragment).commit();
		setBarTitle("交易明细");
	}
}
