/*
 * Combines a password field and an eye button, inflated from view_password_eye, that switch the
 * text between masked and plain. initView, the base class hook, finds both views. When XML
 * attributes are present, it reads the starting visibility from them and applies it. Each tap
 * flips passwordVisible and reapplies it through togglePasswordVisibility. bindActions and
 * getPasswordText give callers the field's editor actions and the field itself.
 */
package com.valrevio.zzm.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrevio.kdtk.view.BaseControlView;
import com.valrevio.zzm.R;

public class PasswordEyeView extends BaseControlView implements View.OnClickListener {

	private EditText passwordText;
	private ImageButton eyeButton;

	public PasswordEyeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PasswordEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PasswordEyeView(Context context) {
		super(context);
	}

	public void bindActions(TextView.OnEditorActionListener listener) {
		this.passwordText.setOnEditorActionListener(listener);
	}

	public EditText getPasswordText() {
		return this.passwordText;
	}

	@Override
	protected void initView(Context context, AttributeSet attr) {
		View.inflate(context, R.layout.view_password_eye, this);
		this.passwordText = (EditText) findViewById(R.id.edit_password);
		this.eyeButton = (ImageButton) findViewById(R.id.btn_eye);
		this.eyeButton.setOnClickListener(this);

		if (attr != null) {
			// The attribute name showPassowrd is used as it is spelled in the resources.
			this.attrIds = new int[] { R.attr.showPassowrd };
			TypedArray ta = context.obtainStyledAttributes(attr, this.attrIds);
			// The default is false, so the field starts masked.
			this.passwordVisible = ta.getBoolean(0, false);
			ta.recycle();
			// The starting state is applied only when attributes exist; a view built from code
			// alone keeps whatever the layout set until the first tap.
			this.togglePasswordVisibility();
		}

	}

	public void renderHint(String hintText) {
		this.passwordText.setHint(hintText);
	}

	/**
	 * True shows plain text; false masks it.
	 */
	private boolean passwordVisible;
	private int[] attrIds;

	@Override
	public void onClick(View arg0) {
		// Flip first, then apply, so the icon and the transformation always match the new value.
		this.passwordVisible = !this.passwordVisible;
		this.togglePasswordVisibility();
	}

	private void togglePasswordVisibility() {
		if (this.passwordVisible) {
			this.passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			this.eyeButton.setImageResource(R.drawable.login_display);
		} else {
			this.eyeButton.setImageResource(R.drawable.login_hide);
			this.passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		// The caret is put back at the end of the text after the transformation method is swapped.
		this.passwordText.setSelection(this.passwordText.getText().length());
	}

}
