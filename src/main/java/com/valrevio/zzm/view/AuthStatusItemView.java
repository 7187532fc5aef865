/*
 * Shows an authorization application status as a label: render maps the ApplyDTO status constants
 * to text, in red for a refusal and in grey otherwise.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ApplyDTO;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.BaseCustomView;
import com.valrevio.zzm.R;

public class AuthStatusItemView extends BaseCustomView {

	public AuthStatusItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AuthStatusItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AuthStatusItemView(Context context) {
		super(context);
	}

	private TextView statusText;

	@Override
	protected void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.view_auth_status_item, this);
		statusText = (TextView) findViewById(R.id.tv_right);
	}

	public void render(Integer status) {
		statusText.setTextColor(UiUtils.getColor(R.color.color_99));
		// The default text covers null and any status that matches none of the three constants.
		// The grey colour is reset first, so a reused view loses the red from an earlier refusal.
		int text = R.string.auth_status_empty;
		if (ApplyDTO.APPLY_STATUS_REFUSE.equals(status)) {
			text = R.string.auth_status_failed;
			statusText.setTextColor(UiUtils.getColor(R.color.color_fa3b3b));
		}
		else if (ApplyDTO.APPLY_STATUS_CONFIRM.equals(status)) {
			text = R.string.auth_status_success;
		}
		else if (ApplyDTO.APPLY_STATUS_UNCONFIRM.equals(status)) {
			text = R.string.auth_status_on_going;

		}

		statusText.setText(UiUtils.getString(text));
	}

	public void render(ApplyDTO applyDTO) {
		// A null DTO becomes -1, so both overloads end in render(Integer).
		int status = -1;
		if (applyDTO != null) {
			status = applyDTO.getStatus();
		}
		render(status);
	}
}
