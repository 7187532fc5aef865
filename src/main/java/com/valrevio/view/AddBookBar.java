/*
 * Search input bar that forwards typing and submit events to a SearchDelegate. init wires the edit
 * view's editor action and a text-change watcher to this class, and the editor action ends in
 * submitSearch. Every delegate call first checks for null, so events are dropped while no delegate
 * is set.
 */
package com.valrevio.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.valrevio.kdtk.view.BaseCompoundView;
import com.valrevio.mediator.FragmentTags;
import com.valrevio.mediator.R;

public class AddBookBar extends BaseCompoundView implements View.OnClickListener, TextView.OnEditorActionListener {

	private TextView searchHintView;
	private YTEditView searchEditView;

	private SearchDelegate delegate;

	public SearchDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(SearchDelegate delegate) {
		this.delegate = delegate;
	}

	public interface SearchDelegate {

		/**
		 * 开始查询代理方法.
		 * 
		 * @param keyword
		 *            查询关键字
		 */
		public abstract void onSearchSubmitted(String keyword);

		/**
		 * 输入框内容变化代理.
		 * 
		 * @param newContent
		 *            新内容
		 */
		public abstract void onInputChanged(String newContent);

		/**
		 * Called by the text watcher when the input becomes empty, in place of onInputChanged.
		 */
		public abstract void onInputEmptied();

		public abstract void onSearchCleared();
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
	protected void init(Context context, AttributeSet attrs) {
		// Clears both texts and opens the soft keyboard as soon as the bar is built.
		View.inflate(context, R.layout.view_add_book_bar, this);
		searchHintView = (TextView) findViewById(R.id.tvSearch);
		searchEditView = (YTEditView) findViewById(R.id.btn_search);
		searchEditView.setOnEditorActionListener(this);
		searchEditView.setText("");
		searchHintView.setText("");
		FragmentTags.showSoftInput((View) searchEditView.getEditText());
		searchEditView.setDelegate(new SearchInputWatcher());
	}

	/**
	 * 设置搜索框提示消息.
	 * 
	 * @param hintResId
	 *            搜索框显示消息
	 */
	public void setSearchHintRes(int hintResId) {
		searchEditView.setupInput(hintResId);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Attaches the listener to the hint text only, not to the whole bar.
		searchHintView.setOnClickListener(listener);
	}

	@Override
	public void onClick(View arg0) {
		// Requests the search editor action on the input, which is the same action this bar
		// handles in onEditorAction.
		searchEditView.performEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * 设置搜索关键字.
	 * 
	 * @param keyword
	 *            关键字
	 */
	public void setKeyword(String keyword) {
		// Puts the cursor after the keyword and hides the keyboard; keyword must not be null,
		// because its length is read.
		searchEditView.setText(keyword);
		searchEditView.setSelection(keyword.length());
		FragmentTags.hideSoftInput(searchEditView.getEditText());
	}

	public void setSearchHint(String hint) {
		searchEditView.setHint(hint);
	}

	public void focusSearchInput() {
		FragmentTags.showSoftInput(searchEditView.getEditText());
	}

	private void submitSearch() {
		// With no delegate, nothing happens and the keyboard stays open.
		if (delegate != null) {
			delegate.onSearchSubmitted(searchEditView.getText());
			FragmentTags.hideSoftInput(searchEditView.getEditText());
		}
	}

	@Override
	public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		// Submits on any editor action whatever its id, and returns true to mark the action as
		// handled.
		submitSearch();
		return true;
	}

	private Activity getActivity() {
		return (Activity) getContext();
	}

	/**
	 * Empty input goes to onInputEmptied. Any other change passes the edit view's current text to
	 * onInputChanged, not the CharSequence received.
	 */
	class SearchInputWatcher implements YTEditView.TextChangeListener {

		@Override
		public void onTextChange(CharSequence newContent) {
			if (newContent.length() == 0) {
				if (delegate != null) {
					delegate.onInputEmptied();
				}
			} else {
				if (delegate != null) {
					delegate.onInputChanged(searchEditView.getText());
				}
			}
		}
	}
}
