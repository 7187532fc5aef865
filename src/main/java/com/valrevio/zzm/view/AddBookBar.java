/*
 * Provides a search bar for adding books, with a YTEditText field and a cancel label, and reports
 * its events through a Delegate. The IME search action and onClick both end in onSearchSubmit,
 * which hands the current text to the delegate and closes the keyboard. EditDelegate reports
 * edits, a field that becomes empty, and taps on the field's right side. init looks up its
 * children in the layout returned by getLayoutId.
 */
package com.valrevio.zzm.view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.kdtk.view.YTEditText;
import com.valrevio.zzm.R;

public class AddBookBar extends SearchBarBase implements View.OnClickListener,
		TextView.OnEditorActionListener {

	private TextView cancelText;
	private YTEditText searchInput;
	private Delegate delegate;

	public interface Delegate {
		public void onSearchClick(String value);

		public void onClearClick();

		public void onScanClick();

		public void onTextChanged(String value);
	}

	public Delegate getDelegate() {
		return delegate;
	}

	public void setDelegate(Delegate delegate) {
		this.delegate = delegate;
	}

	public AddBookBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AddBookBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AddBookBar(Context context) {
		super(context);
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		cancelText = (TextView) findViewById(R.id.tvSearch);
		searchInput = (YTEditText) findViewById(R.id.btn_search);
		searchInput.setOnEditorActionListener(this);
		searchInput.setDelegate(new EditDelegate());
		// The field starts empty, and the keyboard is asked to open with a delay.
		searchInput.setText("");
		cancelText.setText("取消");
		UiUtils.showKeyboardDelay(searchInput);
	}

	/**
	 * This replaces View.setOnClickListener, so the listener goes to the cancel label and not to
	 * the bar itself.
	 */
	public void setOnClickListener(OnClickListener listener) {
		cancelText.setOnClickListener(listener);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_add_book_bar;
	}

	@Override
	public void onClick(View arg0) {
		// Fires the search IME action on the field, which reaches onEditorAction and so
		// onSearchSubmit.
		searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * Fills the field and puts the cursor at the end without submitting. keyword must not be null,
	 * because its length is read.
	 */
	public void search(String keyword) {
		 searchInput.setText(keyword);
		 searchInput.setSelection(keyword.length());
		 UiUtils.dismissKeyboard(searchInput);
	}

	public void setSearchHint(String hint) {
		searchInput.setHint(hint);
	}
	
	public void dismissKeyboard() {
		UiUtils.dismissKeyboard(searchInput);
	}

	private void onSearchSubmit() {
		// Without a delegate nothing happens, and the keyboard also stays open.
		if (delegate != null) {
			Editable editable = searchInput.getEditableText();
			String value = editable.toString();
			delegate.onSearchClick(value);
			
			UiUtils.dismissKeyboard(searchInput);
		}
	}

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		onSearchSubmit();
		// Returning true consumes every editor action, whatever its action id.
		return true;
	}

	class EditDelegate extends YTEditText.TextDelegate {

		public void onTextChanged(CharSequence text) {
			// Empty text is reported as onClearClick instead, so onTextChanged never receives an
			// empty value.
			if (text.length() == 0) {
				if (delegate != null) {
					delegate.onClearClick();
				}
			} else {
				if (delegate != null) {
					String value = searchInput.getEditableText().toString();
					delegate.onTextChanged(value);
				}
			}
		}

		@Override
		public void onRightClick() {
			// A tap on the field's right side is reported as a scan request.
			if (delegate != null) {
				delegate.onScanClick();
			}
		}
	}

	private Activity getActivity() {
		return (Activity) getContext();
	}
}
