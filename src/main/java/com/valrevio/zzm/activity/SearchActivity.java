/*
 * Searches CrCodeDTO records by name with paged results and keeps a persisted search history. A
 * search can start from the editor action, the search button, a history row or a keyword extra.
 * search resets paging and requests the first page, and the list's load-more asks for each next
 * page of 20. Each request is tagged with a sequence number, so replies from an earlier search are
 * dropped. Editing the text switches back to the history list and forgets the current keyword. The
 * history adapter stores keywords as a JSON array in user settings, shown behind a header row.
 */
package com.valrevio.zzm.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.BaseListAdapter;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.ui.RefreshListView;
import com.valrevio.kdtk.ui.RefreshListener;
import com.valrevio.kdtk.util.DisplayUtils;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.qr.QrNavigator;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
	private EditText searchEditText;
	private TextView emptyView;
	private TextView searchButton;
	private RefreshListView resultList;
	private ListView historyList;

	/**
	 * Keyword of the active search. It becomes null after any edit or a first-page failure, so the
	 * same text can be searched again.
	 */
	private String currentKeyword;
	private CrCodeAdapter resultAdapter;
	private SearchHistoryAdapter historyAdapter;

	private final int pageSize = 20;
	/**
	 * Zero-based page of the latest request. Load-more advances it before requesting, and a failed
	 * later page steps it back.
	 */
	private int pageIndex = 0;
	/**
	 * Bumped by each new search. requestResults captures it, so replies from older searches are
	 * ignored.
	 */
	private int requestSeq = 0;

	/**
	 * Set when a page returns fewer than pageSize rows. After that, load-more only ends the
	 * refresh.
	 */
	private boolean noMoreData = false;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.no_change, R.anim.out_to_bottom);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_main);

		searchEditText = (EditText) findViewById(R.id.edit_text);
		searchButton = (TextView) findViewById(R.id.tv_button);
		emptyView = (TextView) findViewById(R.id.tv_empty);
		historyList = (ListView) findViewById(R.id.lv_history);
		resultList = (RefreshListView) findViewById(R.id.lv_result);

		resultAdapter = new CrCodeAdapter(this, resultList);
		resultList.setOnRefreshListener(refreshListener);
		resultList.setOnItemClickListener(resultClickListener);
		resultList.setAdapter(resultAdapter);

		historyAdapter = new SearchHistoryAdapter(this, historyList);
		historyList.setOnItemClickListener(historyClickListener);
		historyList.setAdapter(historyAdapter);

		searchEditText.addTextChangedListener(keywordWatcher);
		searchEditText.setOnEditorActionListener(editorActionListener);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search(searchEditText.getEditableText().toString());
			}
		});

		String hint = getIntent().getStringExtra("hint");
		if (!TextUtils.isEmpty(hint)) {
			searchEditText.setHint(hint);
		}
		String keyword = getIntent().getStringExtra("keyword");
		if (!TextUtils.isEmpty(keyword)) {
			// Runs the keyword search right away; the text field is not filled with the keyword.
			search(keyword);
		}
	}

	private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
			// Every editor action starts a search and is consumed, whatever its action id.
			search(v.getText().toString());
			return true;
		}
	};

	private RefreshListener refreshListener = new RefreshListener() {
		@Override
		public void onRefresh() {
			// Pull-to-refresh reruns the current text only if it differs from currentKeyword.
			// Otherwise nothing is requested, so the refresh indicator is closed here.
			if (!search(searchEditText.getEditableText().toString())) {
				resultList.onRefreshFinish();
			}
		}

		@Override
		public void onLoadMoring() {
			if (!noMoreData) {
				pageIndex += 1;
				requestResults();
			} else {
				resultList.onRefreshFinish();
			}
		}
	};

	private INetDataHandler<List<CrCodeDTO>> searchHandler = new INetDataHandler<List<CrCodeDTO>>() {
		@Override
		public void bizSuccess(List<CrCodeDTO> results) {
			if (results != null && results.size() > 0) {
				emptyView.setVisibility(View.GONE);
				resultAdapter.addData(results);
			} else if (pageIndex == 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// Example with pageSize 20: a page of 20 rows allows another load-more, while a page
			// of 7 rows, or null, ends paging.
			if (results == null || results.size() < pageSize) {
				noMoreData = true;
			}
			resultList.onRefreshFinish();
		}

		@Override
		public boolean bizFail(RPCResult<List<CrCodeDTO>> result, NetResponse<List<CrCodeDTO>> response) {
			resultList.onRefreshFinish();
			if (pageIndex == 0) {
				emptyView.setVisibility(View.VISIBLE);
				// Clearing the keyword lets a retry with the same text pass search's duplicate
				// check.
				currentKeyword = null;
			} else {
				// Undoes the load-more increment, so the next load-more asks for the same page
				// again.
				pageIndex -= 1;
			}
			return true;
		}
	};

	private AdapterView.OnItemClickListener resultClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CrCodeDTO data = (CrCodeDTO) parent.getItemAtPosition(position);
			QrNavigator.startResultActivityByQRCode(SearchActivity.this, data.getCrCode(), false, false);
		}
	};

	private TextWatcher keywordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The button and clear icon are shown only on the change from empty to non-empty text,
			// so the touch listener is installed once per such change.
			if (!TextUtils.isEmpty(s.toString()) && !searchButton.isShown()) {
				final Drawable clearIcon = getResources().getDrawable(R.drawable.icon_clear);
				searchButton.setVisibility(View.VISIBLE);
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
				searchEditText.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// A touch on the clear icon at the right edge empties the field
						boolean consume = false;
						// Example: for a field 1000 px wide, a 48 px icon and 10 dp equal to 30
						// px, touches with x above 922 clear the field.
						if (event.getAction() == MotionEvent.ACTION_DOWN
								&& event.getX() > searchEditText.getWidth() - clearIcon.getIntrinsicWidth() - DisplayUtils.dp2px(
										getResources(), 10)) {
							searchEditText.setText("");
							consume = true;
						}
						return consume;
					}
				});
			} else if (TextUtils.isEmpty(s.toString()) && searchButton.isShown()) {
				searchButton.setVisibility(View.GONE);
				searchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				searchEditText.setOnTouchListener(null);
			}
			// Any edit, including setText from a history row, drops the active keyword and returns
			// to the history list.
			currentKeyword = null;
			emptyView.setVisibility(View.GONE);
			resultList.setVisibility(View.GONE);
			historyList.setVisibility(View.VISIBLE);
		}
	};
	private AdapterView.OnItemClickListener historyClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 is the header row, and tapping it clears the history.
			if (position > 0) {
				String keyword = (String) parent.getItemAtPosition(position);
				// setText must run before search, because the text watcher it triggers would
				// otherwise hide the results list that search has just shown.
				searchEditText.setText(keyword);
				search(keyword);
			} else {
				historyAdapter.clearData();
			}
		}

	};

	private boolean search(String keyword) {
		boolean isSearching = false;
		// Blank text, or text equal to the active keyword, starts nothing and returns false.
		if (!TextUtils.isEmpty(keyword) && !keyword.equals(currentKeyword)) {
			isSearching = true;
			pageIndex = 0;
			requestSeq += 1;
			noMoreData = false;

			currentKeyword = keyword;
			resultAdapter.clearData();

			resultList.setVisibility(View.VISIBLE);
			historyList.setVisibility(View.GONE);

			// A keyword already in the history is left in its current position.
			historyAdapter.addData(keyword);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			requestResults();
		}
		return isSearching;
	}

	private void requestResults() {
		CrCodeService service = (CrCodeService) BeanManager.getBean(CrCodeService.class);
		final int seq = requestSeq;
		service.queryByName(currentKeyword, pageIndex, pageSize, new INetDataHandler<List<CrCodeDTO>>() {
			@Override
			public void bizSuccess(List<CrCodeDTO> results) {
				if (seq == requestSeq) {
					searchHandler.bizSuccess(results);
				}
			}

			@Override
			public boolean bizFail(RPCResult<List<CrCodeDTO>> result, NetResponse<List<CrCodeDTO>> response) {
				// A stale failure returns true without touching the UI; a current one is passed on
				// to searchHandler.
				return seq != requestSeq || searchHandler.bizFail(result, response);
			}
		});
	}


	// The first row is a header that either clears the history or tells that there is none
	class SearchHistoryAdapter extends BaseListAdapter<String> {

		/**
		 * Loads the saved keyword array and puts a header row at index 0. The header either says
		 * there is no history or offers to clear it.
		 */
		public SearchHistoryAdapter(Context context, AbsListView listview) {
			super(context, listview);
			SharedPreferenceStoreManager sm = (SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class);
			String history = sm.getUserSetting("SEARCH_HISTORY", null);

			List<String> data = null;
			if (!TextUtils.isEmpty(history)) {
				data = JSON.parseArray(history, String.class);
			}
			if (data == null) {
				data = new ArrayList<String>();
			}
			if (data.size() == 0) {
				data.add(0, "没有搜索历史");
			} else {
				data.add(0, "清空搜索历史");
			}

			setData(data);
		}

		/**
		 * Saves an empty array before re-adding the no-history header, so the header is never
		 * persisted.
		 */
		public synchronized void clearData() {
			dataList.clear();
			SharedPreferenceStoreManager sm = (SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class);
			sm.putUserSetting("SEARCH_HISTORY", JSON.toJSONString(dataList));
			dataList.add(0, "没有搜索历史");
			notifyDataSetChanged();
		}

		/**
		 * Replaces the header with the new keyword at the front, saves the list without the
		 * header, then adds the clear header back. Example: adding c to [header, a, b] saves [c,
		 * a, b] and shows [clear, c, a, b]. A keyword already present changes nothing, and the
		 * method always returns true.
		 */
		public synchronized boolean addData(String data) {
			if (!dataList.contains(data)) {
				dataList.remove(0);
				dataList.add(0, data);

				SharedPreferenceStoreManager sm = (SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class);
				sm.putUserSetting("SEARCH_HISTORY", JSON.toJSONString(dataList));
				dataList.add(0, "清空搜索历史");

				notifyDataSetChanged();
			}
			return true;
		}

		@Override
		protected void onViewBound(View convertView, int position, String data) {

		}

		@Override
		protected View bindView(View convertView, int position, String data) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				int dp5 = (int) DisplayUtils.dp2px(getResources(), 5);

				tv = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(
						getResources(), 40));
				tv.setLayoutParams(params);
				tv.setPadding(dp5 * 3, 0, dp5 * 3, 0);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
				tv.setSingleLine();
			}

			// The header row is centred and keywords are left-aligned. Gravity is set on every
			// bind because views are reused across positions.
			if (position == 0) {
				tv.setGravity(Gravity.CENTER);
			} else {
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}

			tv.setText(data);
			return tv;
		}
	}

	class CrCodeAdapter extends BaseListAdapter<CrCodeDTO> {

		public CrCodeAdapter(Context context, AbsListView listview) {
			super(context, listview);
		}

		@Override
		protected void onViewBound(View convertView, int position, CrCodeDTO data) {
		}

		@Override
		protected View bindView(View convertView, int position, CrCodeDTO data) {
			if (convertView == null) {
				int dp5 = (int) DisplayUtils.dp2px(getResources(), 5);

				TextView tv = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(
						getResources(), 60));
				tv.setLayoutParams(params);
				tv.setCompoundDrawablePadding(dp5);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setPadding(dp5 * 2, 0, dp5 * 2, 0);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
				tv.setMaxLines(2);

				convertView = tv;
			}

			// Text and icon are set on every bind, since a reused row may have shown another
			// record.
			TextView tv = (TextView) convertView;
			tv.setText(data.getCrName());

			// The leading icon is the resource QrNavigator gives for the record's type.
			int iconResId = QrNavigator.getHistoryResourceType(data.getType()).getIconResId();
			tv.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);

			return convertView;
		}

	}

}
