/*
 * Shows one account entry row: an EditText, a clear icon that is shown only while the field has
 * text, and a divider whose colour follows focus. init looks up the inflated children and attaches
 * the text watcher, the focus listener and the clear click to them. Every text change first
 * notifies the optional InputChangeListener and then sets the icon's visibility.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrevio.zzm.InputChangeListener;
import com.valrevio.zzm.R;

public class AccountItemView extends RelativeLayout implements View.OnFocusChangeListener {

	private EditText inputField;
	private ImageView clearButton;
	private InputChangeListener changeListener;
	private View divider;
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (changeListener != null) {
				changeListener.onInputChange();
			}
			// Visibility is checked again on every change, including the empty text set by the
			// clear button, so clearing also hides the icon.
			if (TextUtils.isEmpty(inputField.getEditableText().toString())) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private OnClickListener clearClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting empty text runs the watcher, so the listener is notified and the icon is
			// hidden.
			inputField.setText("");
		}
	};

	public AccountItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AccountItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AccountItemView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_item_account, this);
		inputField = (EditText) findViewById(R.id.et_account);
		clearButton = (ImageView) findViewById(R.id.clear);
		inputField.addTextChangedListener(textWatcher);
		inputField.setOnFocusChangeListener(this);
		clearButton.setOnClickListener(clearClickListener);
		divider = findViewById(R.id.view_divider);
	}

	public void setHint(String hint) {
		inputField.setHint(hint);
	}

	public void setAccount(String account) {
		inputField.setText(account);
		try {
			// The cursor moves to the end only for 1 to 11 characters, so a 12-character account
			// keeps the cursor wherever setText left it. The catch discards any exception from
			// setSelection.
			if (!TextUtils.isEmpty(account) && account.length() > 0 && account.length() <= 11) {
				inputField.setSelection(account.length());
			}
		} catch (Exception e) {}
	}

	public String getAccount() {
		return inputField.getEditableText().toString();
	}

	public void setOnInputChangeListener(InputChangeListener listener) {
		this.changeListener = listener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// When focus is lost the icon hides even if there is text, and it shows only when the
		// field is focused and non-empty.
		divider.setBackgroundResource(hasFocus ? R.color.blue_a
				: R.color.divider_color);
		if (hasFocus && !TextUtils.isEmpty(inputField.getEditableText().toString())) {
			clearButton.setVisibility(VISIBLE);
		} else {
			clearButton.setVisibility(GONE);
		}
	}
}
