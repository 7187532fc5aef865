/*
 * A navigation bar on the view_offline_top_bar layout. Its back view calls onBackPressed on the
 * hosting Activity, and its right-hand TextView, tinted with the app main color, serves as an edit
 * action. The get*Id methods give the ids of the title, right and back views in that layout.
 * bindActions passes the right view's clicks to the caller's listener.
 */
package com.valrevio.kdtk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class OfflineNaviBar extends BaseNaviBar {
	public OfflineNaviBar(Context context) {
		super(context);
	}

	public OfflineNaviBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfflineNaviBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void initView(final Context context, AttributeSet attrs) {
		super.initView(context, attrs);

		// The context passed in must be an Activity for this cast to work.
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).onBackPressed();
			}
		});
		((TextView) rightView).setTextColor(UiUtils
				.getColor(R.color.app_main_color));
	}

	/**
	 * Only the right view gets the listener; back stays wired to onBackPressed.
	 */
	@Override
	public void bindActions(OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.view_offline_top_bar;
	}

	@Override
	public int getTitleId() {
		return R.id.tv_title;
	}

	@Override
	public int getRightId() {
		return R.id.tv_right;
	}

	@Override
	public int getLeftId() {
		return R.id.btn_back;
	}

	/**
	 * 设置最右侧的显示
	 *
	 * @param label
	 */
	public void renderEdit(String label) {
		((TextView) rightView).setText(label);
	}

	/**
	 * Hiding uses INVISIBLE, so the view keeps its space in the layout. Disabling it as well means
	 * it ignores clicks while hidden.
	 */
	public void renderEdit(boolean isShow) {
		rightView.setEnabled(isShow);
		rightView.setVisibility(isShow ? VISIBLE : INVISIBLE);
	}


	/**
	 * INVISIBLE rather than GONE, so the back view's space is kept.
	 */
	public void setBackVisible(boolean isVisible) {
		backView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

}
