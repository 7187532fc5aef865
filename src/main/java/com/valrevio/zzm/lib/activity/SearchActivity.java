/*
 * Searches codes by name and pages the results into a pull-to-refresh list, with a stored keyword
 * history shown in a second list while the user types. search resets paging, bumps requestSeq,
 * records the keyword in history and starts fetchResults. Each fetch captures the sequence, so a
 * reply from an older search is dropped before queryHandler sees it. Typing switches back to the
 * history list and clears the current keyword. A tap on a result opens that code's result screen,
 * and a tap on a history row reruns a search. pageIndex, noMoreData and keyword are shared by the
 * search path, the load-more listener and the reply handler.
 */
package com.valrevio.zzm.lib.activity;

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
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.BaseAdapter2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.CrCodeService;
import com.valrevio.kdtk.ui.OnRefreshListener;
import com.valrevio.kdtk.ui.RefreshListView;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.qr.QrCodeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity2 {

    /**
     * This is both the requested page size and the test for the last page: a reply shorter than 20
     * sets noMoreData.
     */
    private final int pageSize = 20;
    private int pageIndex = 0;
    /**
     * Incremented by each accepted search; fetchResults compares its captured copy with this field
     * to ignore replies from an earlier search.
     */
    private int requestSeq = 0;
    private boolean noMoreData = false;
    /**
     * Holds the keyword of the last accepted search, and search refuses a repeat of it. It is set
     * back to null on any edit or on a failed first page, so the same text can be searched again.
     */
    private String keyword;

    private EditText searchEdit;
    private TextView clearButton;
    private TextView emptyView;
    private ListView historyList;
    private RefreshListView resultList;

    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter resultAdapter;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_main);

        searchEdit = (EditText) findViewById(R.id.edit_text);
        clearButton = (TextView) findViewById(R.id.tv_button);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        historyList = (ListView) findViewById(R.id.lv_history);
        resultList = (RefreshListView) findViewById(R.id.lv_result);

        resultAdapter = new SearchResultAdapter(this, resultList);
        resultList.setOnRefreshListener(refreshListener);
        resultList.setOnItemClickListener(itemClickListener);
        resultList.setAdapter(resultAdapter);

        historyAdapter = new SearchHistoryAdapter(this, historyList);
        historyList.setOnItemClickListener(historyItemClickListener);
        historyList.setAdapter(historyAdapter);

        searchEdit.addTextChangedListener(textWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);

        // A tv_button click runs a search on the current text; textWatcher shows and hides the
        // button.
        clearButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                search(searchEdit.getEditableText().toString());
            }
        });

        String hint = getIntent().getStringExtra("hint");
        if(!TextUtils.isEmpty(hint)){
            searchEdit.setHint(hint);
        }

        // A keyword extra is searched at once but is not written into the edit field, so the box
        // stays empty while its results show.
        String keyword = getIntent().getStringExtra("keyword");
        if(!TextUtils.isEmpty(keyword)){
            search(keyword);
        }
    }

    /**
     * Runs a search for every editor action, whatever the actionId, and always reports the action
     * as consumed.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener(){

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            SearchActivity.this.search(v.getText().toString());
            return true;
        }
    };

    /**
     * Returns false with no side effects for empty text or for the current keyword; the refresh
     * listener relies on this to end its spinner. For a new keyword it resets the paging state,
     * switches to the result list, records the history entry and fetches page 0.
     */
    private boolean search(String keyword){
        if(TextUtils.isEmpty(keyword)){
            return false;
        }
        if(keyword.equals(this.keyword)){
            return false;
        }
        this.pageIndex = 0;
        // Bumping the sequence makes any reply still in flight for the old keyword stale.
        this.requestSeq++;
        this.noMoreData = false;
        this.keyword = keyword;
        this.resultAdapter.clearData();
        this.resultList.setVisibility(View.VISIBLE);
        this.historyList.setVisibility(View.GONE);
        this.historyAdapter.addData(keyword);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        fetchResults();
        return true;
    }

    private void fetchResults(){
        CrCodeService crCodeService = BeanManager.getBean(CrCodeService.class);
        // Captured per request so the callbacks below can compare it with the field when the reply
        // arrives.
        final int seq = this.requestSeq;
        crCodeService.queryByName(this.keyword, this.pageIndex, this.pageSize, new INetDataHandler<List<CrCodeDTO>>(){
            @Override
            public void bizSuccess(List<CrCodeDTO> data) {
                if(seq == requestSeq){
                    queryHandler.bizSuccess(data);
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<CrCodeDTO>> result, NetResponse<List<CrCodeDTO>> response) {
                // A stale failure returns true at once without reaching queryHandler, so it
                // neither ends the refresh nor changes pageIndex.
                return seq != requestSeq || queryHandler.bizFail(result, response);
            }
        });
    }

    /**
     * History rows hold a header string at index 0 followed by keywords, newest first. The header
     * is kept out of what is saved under SEARCH_HISTORY.
     */
    class SearchHistoryAdapter extends BaseAdapter2<String>{

        @SuppressWarnings("unchecked")
        public SearchHistoryAdapter(Context context, AbsListView absListView) {
            super(context, absListView);
            String historys = null;
            SharedPreferenceStoreManager sharedPreferenceStoreManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
            // Stored history is a JSON array of strings. Missing or empty data, or a parse that
            // yields null, starts an empty list.
            historys = sharedPreferenceStoreManager.getUserSetting("SEARCH_HISTORY", null);
            List<String> result = null;
            if (!TextUtils.isEmpty(historys)) {
                result = JSON.parseArray(historys,String.class);
            }
            if (null == result) {
                result = new ArrayList<String>();
            }
            // entry 0 is a header row: an empty-history hint or the clear action
            if (result.size() == 0) {
                result.add(0, "没有搜索历史");
            } else {
                result.add(0, "清空搜索历史");
            }
            setData(result);
        }

        /**
         * Saves an empty array before adding back the empty-history header, so the header is never
         * persisted.
         */
        @Override
        public synchronized void clearData() {
            items.clear();
            SharedPreferenceStoreManager sharedPreferenceStoreManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
            sharedPreferenceStoreManager.putUserSetting("SEARCH_HISTORY", JSON.toJSONString(items));
            items.add(0, "没有搜索历史");
            notifyDataSetChanged();
        }

        /**
         * A keyword already in the list stays where it is and is not moved to the top. Otherwise
         * the header is removed, the keyword is put first, the list is saved and the clear header
         * is restored at index 0. For example, [clear, a, b] plus c is saved as [c, a, b] and
         * shown as [clear, c, a, b]. Always returns true.
         */
        @SuppressWarnings("unchecked")
        public synchronized boolean addData(String keyword){
            if(!items.contains(keyword)){
                items.remove(0);
                items.add(0, keyword);
                SharedPreferenceStoreManager sharedPreferenceStoreManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
                sharedPreferenceStoreManager.putUserSetting("SEARCH_HISTORY", JSON.toJSONString(items));
                items.add(0, "清空搜索历史");
                notifyDataSetChanged();
            }
            return true;
        }

        @Override
        protected View createItemView(View convertView, int position, String item) {
            TextView tv = (TextView)convertView;
            if(tv == null){
                int pad = DensityUtil.dp2px(SearchActivity.this.getResources(), 5);
                tv = new TextView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(SearchActivity.this.getResources(), 40));
                tv.setLayoutParams(params);
                tv.setPadding(pad * 3, 0, pad * 3, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                tv.setSingleLine();
            }
            // Gravity is set in both branches because a recycled view may come from either kind of
            // row.
            if(position == 0){
                tv.setGravity(Gravity.CENTER);
            }else{
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            tv.setText(item);
            return tv;
        }

        @Override
        protected void bindItemView(View itemView, int position, String item) {

        }
    }

    class SearchResultAdapter extends BaseAdapter2<CrCodeDTO>{

        public SearchResultAdapter(Context context, AbsListView absListView) {
            super(context, absListView);
        }

        @Override
        protected View createItemView(View convertView, int position, CrCodeDTO item) {
            if(convertView == null){
                int pad = DensityUtil.dp2px(SearchActivity.this.getResources(), 5);
                TextView tv = new TextView(context);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(SearchActivity.this.getResources(), 60));
                tv.setLayoutParams(params);
                tv.setCompoundDrawablePadding(pad);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setPadding(pad * 2, 0, pad * 2, 0);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
                tv.setMaxLines(2);
                convertView = tv;
            }
            TextView tv = (TextView)convertView;
            tv.setText(item.getCrName());
            // The left icon is looked up from the item's type on every bind, so a recycled row
            // never keeps the previous item's icon.
            UiUtils.setCompoundDrawablesWithIntrinsicBounds(tv, QrCodeUtils.getHistoryResourceType(item.getType()).getIconResId(), 0, 0, 0);
            return convertView;
        }

        @Override
        protected void bindItemView(View itemView, int position, CrCodeDTO item) {

        }
    }

    private OnRefreshListener refreshListener = new OnRefreshListener(){

        @Override
        public void onRefresh() {
            if(!search(searchEdit.getEditableText().toString())){
                resultList.onRefreshFinish();

            }
        }

        @Override
        public void onLoadMoring() {
            if(!noMoreData){
                pageIndex++;
                fetchResults();
            }else{
                resultList.onRefreshFinish();
            }
        }
    };

    private INetDataHandler<List<CrCodeDTO>> queryHandler = new INetDataHandler<List<CrCodeDTO>>(){

        @Override
        public void bizSuccess(List<CrCodeDTO> data) {
            // The empty view shows only when the first page is empty; an empty later page leaves
            // the existing rows as they are.
            if(data != null && data.size() > 0){
                emptyView.setVisibility(View.GONE);
                resultAdapter.addData(data);
            }else if(pageIndex == 0){
                emptyView.setVisibility(View.VISIBLE);
            }
            // With pageSize 20, a page of 20 keeps loading enabled, while a page of 13 or a null
            // reply marks the end.
            if(data == null || data.size() < pageSize){
                noMoreData = true;
            }
            resultList.onRefreshFinish();
        }

        @Override
        public boolean bizFail(RPCResult<List<CrCodeDTO>> result, NetResponse<List<CrCodeDTO>> response) {
            resultList.onRefreshFinish();
            // A failed first page clears keyword so that retrying the same text is accepted by
            // search. A failed later page undoes the increment from onLoadMoring, so the next load
            // asks for the same page again.
            if(pageIndex == 0){
                emptyView.setVisibility(View.VISIBLE);
                keyword = null;
            }else{
                pageIndex--;
            }
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            CrCodeDTO crCodeDTO = (CrCodeDTO)parent.getItemAtPosition(position);
            // The tapped row's code is opened through QrCodeUtils with both flags false.
            QrCodeUtils.startResultActivityByQRCode(SearchActivity.this, crCodeDTO.getCrCode(),false, false);
        }
    };

    private AdapterView.OnItemClickListener historyItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
            // Position 0 is the header row, and tapping it clears the history even when it shows
            // the empty-history hint.
            if(pos > 0){
                String keyword = (String)parent.getItemAtPosition(pos);
                // setText must come before search. Its afterTextChanged nulls keyword and shows
                // the history list, and search then switches back to results. In the reverse order
                // the history list would cover the new results.
                searchEdit.setText(keyword);
                search(keyword);
            }else{
                historyAdapter.clearData();
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher(){

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear icon and its touch handler are installed only when the text changes from
            // empty to non-empty, judged by whether tv_button is shown, so further typing does not
            // add them again.
            if(!TextUtils.isEmpty(s.toString()) && !clearButton.isShown()){
                final Drawable d = getResources().getDrawable(R.drawable.icon_clear);

                clearButton.setVisibility(View.VISIBLE);
                UiUtils.setCompoundDrawablesWithIntrinsicBounds(searchEdit, null, null, d, null);
                searchEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean isInnerWidth;

                        if(event.getAction() == MotionEvent.ACTION_DOWN){

                            // touch landed on the clear icon at the right edge
                            isInnerWidth = event.getX() > (searchEdit.getWidth() - d.getIntrinsicWidth() - DensityUtil.dp2px(getResources(), 10));

                            // With a 1000 px field, a 48 px icon and 10 dp equal to 30 px, any
                            // ACTION_DOWN right of x = 922 clears the text and is consumed; other
                            // touches go on to normal editing.
                            if (isInnerWidth) {
                                searchEdit.setText("");
                                return true;
                            }

                        }
                        return false;
                    }
                });
            }else if(TextUtils.isEmpty(s.toString()) && clearButton.isShown()){
                // When the text becomes empty, the icon, the touch handler and tv_button are
                // removed together.
                clearButton.setVisibility(View.GONE);
                UiUtils.setCompoundDrawablesWithIntrinsicBounds(searchEdit, null, null, null, null);
                searchEdit.setOnTouchListener(null);
            }
            // Any edit, including clearing through the icon, drops the current keyword and returns
            // to the history list, so the next search is never refused as a repeat.
            keyword = null;
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        }
    };
}
