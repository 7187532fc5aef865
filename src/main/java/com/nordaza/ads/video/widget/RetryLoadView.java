/*
 * Builds a full-size tinted panel with a centered notice text near the top and a gradient-filled
 * retry button at the bottom center. The constructor sets up the panel, then the notice, then the
 * button; the text itself arrives later through setNoticeText. Button clicks go to the
 * VideoClickListener set with setOnVideoViewListener and do nothing until one is set.
 */
package com.nordaza.ads.video.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordaza.ads.video.core.VideoClickListener;

/**
 * 视频加载失败后显示的重试界面
 * 
 */

public class RetryLoadView extends RelativeLayout {

	Context context = null;
	/**
	 * Fixed id for the retry button, which the notice view's layout rules refer to.
	 */
	final int buttonIdFull = 5638;

	private VideoClickListener listener = null;

	public RetryLoadView(Context context) {
		super(context);
		this.context = context;
		setupLayout();
		addNoticeView();
		addRetryButton();
	}

	private void setupLayout() {
		this.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		this.setBackgroundColor(Color.parseColor("#CBCBDA"));
	}

	private void addRetryButton() {
		int startColor = Color.parseColor("#E02926");
		int endColor = Color.parseColor("#C81C1F");
		int idUse = buttonIdFull;
		int[] colors = new int[] { startColor, endColor };
		Button statusButton = new Button(this.context);
		statusButton.setText("重试");
		statusButton.setId(idUse);
		statusButton.setTextSize(16);
		statusButton.setTextColor(Color.WHITE);
		applyGradient(statusButton, colors);
		statusButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so it can be set after construction.
				if (listener != null) {
					listener.onRetryClick();
				}
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				dpToPx(24), dpToPx(40));
		layoutParams.bottomMargin = dpToPx(20);
		statusButton.setLayoutParams(layoutParams);

		// The button sits at the bottom center with a 30 dp bottom margin; its wrap-content width
		// follows the text plus the 40 dp side padding set in applyGradient.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.bottomMargin = dpToPx(30);
		addView(statusButton, lp);
	}

	private void addNoticeView() {
		int color = Color.parseColor("#646472");
		noticeView = new TextView(context);
		noticeView.setTextSize(18);
		noticeView.setTextColor(color);
		noticeView.setEms(11);
		noticeView.setLineSpacing(0, 1.5f);
		noticeView.setGravity(Gravity.CENTER);
		int padding = dpToPx(4);
		noticeView.setPadding(padding, padding, padding, padding);
		noticeView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dpToPx(30);
		lp.bottomMargin = dpToPx(20);
		// RelativeLayout resolves sibling ids at layout time, so this rule can name the button
		// even though the button is added after this view.
		lp.addRule(RelativeLayout.ALIGN_TOP, buttonIdFull);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(noticeView, lp);
	}

	/**
	 * The eight radii are x and y pairs for the four corners, in pixels, so each corner gets a 10
	 * px rounding. setBackground exists only from API 16, so older devices use
	 * setBackgroundDrawable. Any exception is swallowed, leaving whatever was applied before it.
	 */
	public void applyGradient(Button button, int[] colors) {
		try {
			GradientDrawable gradientDrawable = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, colors);
			gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gradientDrawable.setCornerRadii(new float[] { 10, 10, 10, 10, 10,
					10, 10, 10 });
			button.setPadding(dpToPx(40), 0, dpToPx(40), 0);
			if (Build.VERSION.SDK_INT >= 16) {
				button.setBackground(gradientDrawable);
			} else {
				button.setBackgroundDrawable(gradientDrawable);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Scales by screen density and truncates toward zero: at density 1.5, dpToPx(30) gives 45 and
	 * dpToPx(3) gives 4, from 4.5.
	 */
	private int dpToPx(float dp) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, displayMetrics);
		return px;
	}

	private TextView noticeView;

	public void setOnVideoViewListener(VideoClickListener l) {
		listener = l;
	}

	public void setNoticeText(String str) {
		// noticeView is created in the constructor, so the text is applied whenever this is
		// called.
		if (noticeView != null) {
			noticeView.setText(str);
		}
	}
}
