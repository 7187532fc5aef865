/*
 * Hosts the offline-file list fragment and connects it to the navigation bar and the bottom
 * storage and delete bar. The fragment talks back only through the FragmentCallback delegate. The
 * delegate updates both bars and opens the book-resource or in-progress download screens. On every
 * resume the list is refreshed and the storage display redrawn. The right-hand title button opens
 * a feedback conversation.
 */
package com.valrevio.kdtk.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.OfflineFragmentActivity.FragmentCallback;
import com.valrevio.kdtk.edit.EditableFragment;
import com.valrevio.kdtk.fragment.OfflineFileFragment;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.view.DeleteBottomBar;
import com.valrevio.kdtk.view.OfflineNaviBar;
import com.valrevio.offline.book.resource.OfflineBookResourceActivity;

public class OfflineActivity extends BaseActivity3 implements View.OnClickListener {

	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, OfflineActivity.class);
		activity.startActivity(intent);
	}

	public static final int MODE_NORMAL = 0;

	public static final int MODE_EDIT = 1;

	protected OfflineNaviBar naviBar;

	protected DeleteBottomBar bottomBar;

	/**
	 * The fragment in use, set in setupFragment. Subclasses send their button clicks to it.
	 */
	protected EditableFragment fragment;

	private OfflineFileFragment listFragment;

	/**
	 * Created on the first feedback click and released in onDestroy.
	 */
	private FeedbackHelper feedbackHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (feedbackHelper != null) {
			feedbackHelper.releaseDbHelper();
		}
	}

	/**
	 * Does nothing here. OfflineIngActivity overrides it to show the edit control in the
	 * navigation bar.
	 */
	protected void renderEditMode(boolean isShow) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// listFragment is null until setupFragment runs, and subclasses that replace setupFragment
		// leave it null, so the refresh happens only in this activity.
		if (listFragment != null) {
			listFragment.initDatas();
		}
		renderStorageInfo();
	}

	protected void renderStorageInfo() {
		bottomBar.renderStorage();
	}

	@Override
	protected void initViews() {
		bottomBar = (DeleteBottomBar) findViewById(R.id.bar_bottom);
		naviBar = (OfflineNaviBar) findViewById(R.id.view_navi);
		naviBar.bindActions(this);
		bottomBar.bindActions(this);
		setupFragment();
	}

	protected void setupFragment() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		naviBar.renderTitle(R.string.title_offline_file);
		naviBar.setTag(R.string.title_offline_file);
		setupProblemButton();
		// Reuses a fragment that is already in the container, as after the activity is recreated,
		// instead of adding a second one.
		listFragment = (OfflineFileFragment) getSupportFragmentManager().findFragmentById(
						R.id.fl_container);

		if (listFragment == null) {
			listFragment = new OfflineFileFragment();
			transaction.add(R.id.fl_container, listFragment);
			transaction.commitAllowingStateLoss();
		}
		// The delegate is set again even on a reused fragment, so its callbacks reach this
		// instance's bars.
		listFragment.setDelegate(delegate);
		fragment = listFragment;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Created when the activity is constructed, but it uses naviBar and bottomBar, so its
	 * callbacks rely on initViews having run.
	 */
	protected FragmentCallback delegate = new FragmentCallback() {

		@Override
		public void toggle(String label, boolean isEditing) {
			naviBar.renderEdit(label);
			naviBar.setBackVisible(!isEditing);
		}

		@Override
		public void renderBottomBar(int count, int total) {
			bottomBar.render(count, total);
		}

		@Override
		public void renderBottomDelete() {
			bottomBar.renderDelete();
		}

		@Override
		public void renderBottomAllStart() {
			bottomBar.renderAllStart();
		}

		@Override
		public void renderBottomStorage() {
			bottomBar.renderStorage();
		}

		@Override
		public void startBookDetailFragment(Long bookId, String bookName) {
			Intent intent = new Intent(OfflineActivity.this, OfflineBookResourceActivity.class);
			// Passes on this activity's own extras, then adds the chosen book's id and name.
			intent.putExtras(getIntent());
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			startActivity(intent);
		}

		@Override
		public void startOfflineIngFragment() {
			Intent intent = new Intent(OfflineActivity.this, OfflineIngActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		}

		@Override
		public void renderTitle(String title) {
			naviBar.renderTitle(title);
		}

		@Override
		public void renderEdit(boolean isShow) {
			renderEditMode(isShow);
		}

	};

	@Override
	public void onClick(View v) {
		if (R.id.tv_right == v.getId()) {// 初始化问题反馈
			if (feedbackHelper == null) {
				feedbackHelper = new FeedbackHelper(this);
			}
			FeedbackNavigator.toFeedBackConversationActivity(this,
					UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "下载", feedbackHelper
							.getUserConversationId());
		}
	}

	/**
	 * Turns the right-hand title view into an icon-only button, with its text cleared, whose
	 * clicks reach onClick.
	 */
	private void setupProblemButton() {
		TextView mBtnProblem = (TextView) findViewById(R.id.tv_right);
		mBtnProblem.setBackgroundResource(R.drawable.selector_button);
		mBtnProblem.setVisibility(View.VISIBLE);
		mBtnProblem.setText("");	
		DrawableUtil.setDrawables(mBtnProblem, R.drawable.ic_problem,2);		
		mBtnProblem.setOnClickListener(this);
	}

}
