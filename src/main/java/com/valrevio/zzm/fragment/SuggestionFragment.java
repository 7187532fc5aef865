/*
 * Shows the hot search words from the book service and the user's recent searches, newest first,
 * and passes a tapped word to the delegate. The recent list lives in the keywords field. It is
 * loaded once from the user settings, in onCreate or on the first storeSearchKeyword, whichever
 * comes first. It is changed in memory by storeSearchKeyword and the clear button, and written
 * back only through storeItemList. refresh copies the list into the history adapter whenever the
 * views exist, and the hot words appear only after the service returns a non-empty list.
 */
package com.valrevio.zzm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What the book search offers before anything is typed: the words searched most
 * (BookService.searchHotKeywords) and the user's own searches, newest first. A tap on a word
 * hands it to the delegate; "clear" forgets the user's searches. The searches are kept per user
 * once storeItemList() is called.
 */
public class SuggestionFragment extends BaseFragment implements View.OnClickListener {

    /**
     * At most this many searches are kept.
     */
    static final int MAX_KEYWORDS = 10;

    /**
     * Settings key for the JSON array of recent searches, read in loadKeywords and written in
     * storeItemList.
     */
    static final String KEY_HISTORY = "SEARCH_BOOK_HISTORY";

    public interface OnSuggestionClickListener {
        void onItemClick(String keyword);
    }

    private TextView hotTitleView;
    private GridView hotGridView;
    private ListView historyListView;
    private TextView historyTitleView;
    private TextView clearView;
    private KeywordAdapter hotAdapter;
    private KeywordAdapter historyAdapter;
    private OnSuggestionClickListener delegate;

    /**
     * The searches, kept here too so they can be added to before the page is made.
     */
    private final List<String> keywords = new ArrayList<String>();
    /**
     * Set as soon as loading starts, so the settings are read at most once per instance, even when
     * reading fails. storeItemList writes nothing before it is set, so an empty list that was
     * never loaded cannot overwrite the saved searches.
     */
    private boolean loaded;

    public void setDelegate(OnSuggestionClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadKeywords();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_suggestion;
    }

    @Override
    protected void initView() {
        hotTitleView = (TextView) rootView.findViewById(R.id.tv_hot_title);
        hotGridView = (GridView) rootView.findViewById(R.id.gv_hot_keywords);
        historyTitleView = (TextView) rootView.findViewById(R.id.tv_history_title);
        historyListView = (ListView) rootView.findViewById(R.id.lv_history);
        clearView = (TextView) rootView.findViewById(R.id.tv_clear_history);
        hotAdapter = new KeywordAdapter(true);
        historyAdapter = new KeywordAdapter(false);
        hotGridView.setAdapter(hotAdapter);
        historyListView.setAdapter(historyAdapter);
        // Hot words stay hidden until bizSuccess brings at least one word, so a failed or empty
        // request leaves no empty heading.
        hotTitleView.setVisibility(View.GONE);
        hotGridView.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions() {
        clearView.setOnClickListener(this);
        // One listener serves both the grid and the list. getItemAtPosition returns the adapter's
        // String, and a missing delegate or a null word makes the tap do nothing.
        AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = (String) parent.getItemAtPosition(position);
                if (delegate != null && keyword != null) {
                    delegate.onItemClick(keyword);
                }
            }
        };
        hotGridView.setOnItemClickListener(pick);
        historyListView.setOnItemClickListener(pick);
        // Fills the history once the views exist, covering words added by storeSearchKeyword
        // before the page was made.
        refresh();
    }

    @Override
    protected void initData() {
        BookService bookService = BeanManager.getBean(BookService.class);
        bookService.searchHotKeywords(new INetDataHandler<List<String>>() {
            @Override
            public void bizSuccess(List<String> words) {
                // Skips the update when there is no rootView to show it in.
                if (rootView == null) {
                    return;
                }
                hotAdapter.clear();
                hotAdapter.appendItems(words);
                boolean none = hotAdapter.getCount() == 0;
                hotTitleView.setVisibility(none ? View.GONE : View.VISIBLE);
                hotGridView.setVisibility(none ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean bizFail(RPCResult<List<String>> result, NetResponse<List<String>> response) {
                // Without the hot words the page shows the user's own searches only.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clear_history) {
            keywords.clear();
            // Writes the now-empty list right away, so the clearing is saved without another
            // storeItemList call.
            storeItemList();
            refresh();
        }
    }

    /**
     * Puts the word at the top of the user's searches (once); blank words are left out.
     */
    public void storeSearchKeyword(String keyword) {
        // Loads first, so a word stored before onCreate joins the saved searches instead of
        // replacing them at the next save.
        loadKeywords();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String word = keyword.trim();
        // Removing an equal entry first keeps each word once. Searching an existing word moves it
        // to the top without growing the list. With ten words stored, a new word makes eleven and
        // the loop drops the oldest one at the end.
        keywords.remove(word);
        keywords.add(0, word);
        while (keywords.size() > MAX_KEYWORDS) {
            keywords.remove(keywords.size() - 1);
        }
        refresh();
    }

    /**
     * Saves the user's searches.
     */
    public void storeItemList() {
        if (!loaded) {
            return;
        }
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store != null) {
            store.putUserSetting(KEY_HISTORY, JSON.toJSONString(keywords));
        }
    }

    private void loadKeywords() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        String saved = store == null ? null : store.getUserSetting(KEY_HISTORY, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                List<String> words = JSON.parseArray(saved, String.class);
                if (words != null) {
                    keywords.addAll(words);
                }
            } catch (RuntimeException e) {
                // An unreadable entry counts as no searches.
                keywords.clear();
            }
        }
    }

    private void refresh() {
        if (historyAdapter == null) {
            return;
        }
        historyAdapter.clear();
        // A copy is handed over, so later edits to keywords reach the screen only through another
        // refresh.
        historyAdapter.appendItems(new ArrayList<String>(keywords));
        // The heading and the clear button hide together when there are no searches; the list then
        // simply has no rows.
        int shown = keywords.isEmpty() ? View.GONE : View.VISIBLE;
        historyTitleView.setVisibility(shown);
        clearView.setVisibility(shown);
    }

    private static class KeywordAdapter extends BaseItemAdapter<String> {

        /**
         * Hot words sit in a grid, centred; the user's searches are rows.
         */
        private final boolean cell;

        KeywordAdapter(boolean cell) {
            this.cell = cell;
        }

        @Override
        protected View createItemView(Context context) {
            TextView item = new TextView(context);
            // Vertical padding is two thirds of the horizontal by integer division; for example,
            // 24px gives 16px top and bottom.
            int padding = DensityUtil.dp2px(cell ? 8 : 15);
            item.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, cell ? 14 : 15);
            item.setSingleLine();
            if (cell) {
                item.setGravity(Gravity.CENTER);
            }
            return item;
        }
    }
}
