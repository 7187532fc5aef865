/*
 * Shows the user's bound phone in a settings row. render reads the phone from UserManager and
 * restyles the right-hand TextView, either as a small outlined bind tag with an add icon or as
 * plain grey phone text with a right arrow. Each branch sets the padding, background, colour,
 * size, margin and drawable, so later render calls can switch cleanly between the two looks.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

@SuppressWarnings("deprecation")
public class BindPhoneItemView extends BaseControlView {

	public BindPhoneItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BindPhoneItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BindPhoneItemView(Context context) {
		super(context);
	}

	private TextView phoneText;

	@Override
	protected void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_bind_phone_item, this);
		phoneText = (TextView) findViewById(R.id.tv_right);
		setBackgroundResource(R.drawable.white_grey_btn);
	}

	public void render() {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) phoneText.getLayoutParams();
		// With no phone (null or empty), the bind tag uses 5dp vertical and 10dp horizontal
		// padding and 11sp text.
		if (TextUtils.isEmpty(UserManager.getInstance().getPhone())) {
			int vPadding = DisplayUtil.dipToPixels(getResources(), 5);
			int hPadding = DisplayUtil.dipToPixels(getResources(), 10);
			phoneText.setPadding(hPadding, vPadding, hPadding, vPadding);
			phoneText.setBackgroundResource(R.drawable.shape_round_grey_stroke_tag);
			phoneText.setTextColor(getResources().getColor(R.color.black));
			phoneText.setText("绑定");
			phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			// This margin is in raw pixels, not dp, unlike the padding above.
			params.rightMargin = 10;
			phoneText.setLayoutParams(params);
			DrawableUtil.setDrawables(phoneText, R.drawable.icon_bind_phone_add, 0);
		} else {
			phoneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			phoneText.setPadding(0, 0, 0, 0);
			phoneText.setBackgroundResource(android.R.color.transparent);
			phoneText.setTextColor(getResources().getColor(R.color.color_99));
			phoneText.setText(UserManager.getInstance().getPhone());
			// The compound drawables are cleared before the arrow is set.
			UiUtils.setCompoundDrawablesWithIntrinsicBounds(phoneText, null, null, null, null);
			params.rightMargin = 0;
			phoneText.setLayoutParams(params);
			DrawableUtil.setDrawables(phoneText, R.drawable.ic_right_arrow, 2);
		}
	}
}
