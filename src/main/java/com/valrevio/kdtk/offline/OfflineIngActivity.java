/*
 * Reuses the offline screen layout for downloads still in progress. The base list fragment is
 * replaced with OfflineIngFragment, and the right-hand title button toggles edit mode instead of
 * opening feedback. Clicks on the bottom bar are passed to the fragment. This setupFragment does
 * not call the base version, so the base list fragment and the problem button are not set up.
 */
package com.valrevio.kdtk.offline;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.OfflineDownloadFragment;
import com.valrevio.kdtk.fragment.OfflineIngFragment;

public class OfflineIngActivity extends OfflineActivity {

	@Override
	protected void renderEditMode(boolean isShow) {
		naviBar.renderEdit(isShow);
	}

	@Override
	protected void setupFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		OfflineIngFragment fragment = (OfflineIngFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fl_container);
		if (fragment == null) {
			fragment = new OfflineIngFragment();
			transaction.add(R.id.fl_container, fragment);
			transaction.commitAllowingStateLoss();
		}
		fragment.setDelegate(delegate);
		this.fragment = fragment;
		naviBar.renderEdit(false);
	}

	@Override
	protected void renderStorageInfo() {
		// Redraws only the size display of the space view, not the whole storage bar.
		bottomBar.getSpaceView().renderSize();
	}

	@Override
	public void onClick(View v) {
		// Nothing happens before setupFragment has set a fragment.
		if (fragment != null) {
			if (R.id.tv_right == v.getId()) {
				fragment.toggle();
			} else if (R.id.btn_selected_all == v.getId()) {
				fragment.onAllSelected();
			} else if (R.id.btn_delete == v.getId()) {
				fragment.onDeleteClick();
			} else if (R.id.btn_all_start == v.getId()) {
				((OfflineDownloadFragment) fragment).onAllStart();
			} else if (R.id.btn_all_pause == v.getId()) {
				((OfflineDownloadFragment) fragment).onAllPause();
			}
		}
	}
}
