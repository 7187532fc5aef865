/*
 * Shows book lists in a tab screen, titled from the name extra or a default. Each page gets a
 * BookListFragment built from the intent extras, with its tab position added.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrevio.common.activity.BaseTabActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookListFragment;

/**
 * 描述：图书按tab分的列表
 * 
 */
public class NewBookResultTabListActivity extends BaseTabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = getString(R.string.book_list);
		}
		setTitleText(name);
		// When isClickRead is true, a tab bar with recommend and newest tabs is shown; when false,
		// the bar is hidden and the pager is locked.
		boolean isClickRead = getIntent().getBooleanExtra("isClickRead", false);
		if(isClickRead){
			tabBar.setBarVisible(true, dividerView, dividerView2);
			tabBar.addButtons(getString(R.string.recommend), getString(R.string.newest));
		}else{
			tabBar.setBarVisible(false, dividerView, dividerView2);
			viewPager.setLocked(true);
		}
	}

	@Override
	protected Fragment createFragment(int position) {
		// Writes the tab position as type_list into the extras, so position 1 gives type_list 1;
		// with no extras the fragment receives null.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			params.putInt("type_list", position);
		}
		return BookListFragment.newInstance(params);
	}
}
