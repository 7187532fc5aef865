/*
 * Shows one book list in the common container screen. The title comes from the name extra, or a
 * default, and every intent extra is handed to BookListFragment.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookListFragment;

public class NewBookResultListActivity extends BaseActivity3 {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_common_container);
		String name = getIntent().getStringExtra("name");
		if (TextUtils.isEmpty(name)) {
			name = this.getString(R.string.book_list);
		}
		setBarTitle(name);
		// Reuses a fragment restored into fl_container after recreation, so only the first
		// creation adds one and duplicates never stack.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_container);
		if (fragment == null) {
			fragment = BookListFragment.newInstance(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_container, fragment)
					.commitAllowingStateLoss();
		}
	}
}
