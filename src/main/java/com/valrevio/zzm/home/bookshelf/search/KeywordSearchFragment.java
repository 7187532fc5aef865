/*
 * Keeps the recent search words for one book and shows them as a list, newest first, with either
 * an empty hint or a clear button. The words are loaded once into the keywords field, changed in
 * memory by storeSearchKeyword and the clear button, and saved only through storeItemList. The
 * settings key is built from the book id, so each book has its own history.
 */
package com.valrevio.zzm.home.bookshelf.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.zzm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The words searched before in one book's resources (argument "bookId"), newest first, kept per
 * user and book. A tap on a word hands it to the delegate; "clear" forgets them all.
 */
public class KeywordSearchFragment extends BaseFragment implements View.OnClickListener {

    /**
     * At most this many words are kept.
     */
    static final int MAX_KEYWORDS = 10;

    /**
     * Followed by the book id: for book 42 the key is this prefix plus "42", and a missing id
     * gives the prefix plus "0".
     */
    static final String KEY_PREFIX = "SEARCH_BOOK_RESOURCE_HISTORY_";

    public interface KeywordSearchListener {
        void onItemClick(String searchKeyword);
    }

    private ListView listView;
    private TextView clearView;
    private TextView emptyView;
    private KeywordAdapter adapter;
    private KeywordSearchListener delegate;
    private long bookId;
    /**
     * The words, kept here too so they can be added to before the page is made.
     */
    private final List<String> keywords = new ArrayList<String>();
    /**
     * Set before reading, so the settings are read once; storeItemList writes nothing until then,
     * so an empty list that was never loaded cannot replace saved words.
     */
    private boolean loaded;

    public void setDelegate(KeywordSearchListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadKeywords();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_keyword_search;
    }

    @Override
    protected void initView() {
        listView = (ListView) rootView.findViewById(R.id.lv_keyword);
        clearView = (TextView) rootView.findViewById(R.id.tv_clear_history);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        adapter = new KeywordAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        clearView.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = (String) parent.getItemAtPosition(position);
                if (delegate != null) {
                    delegate.onItemClick(keyword);
                }
            }
        });
        // Shows the words loaded in onCreate or added before the view existed.
        refresh();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_clear_history) {
            keywords.clear();
            // Saved at once, so the cleared history stays cleared.
            storeItemList();
            refresh();
        }
    }

    /**
     * Puts the word at the top of the list (once); blank words are left out.
     */
    public void storeSearchKeyword(String keyword) {
        // Loading first merges the new word into the saved list instead of starting a fresh one.
        loadKeywords();
        if (keyword == null || TextUtils.isEmpty(keyword.trim())) {
            return;
        }
        String word = keyword.trim();
        // Each word is kept once: an existing word moves to the top, and a new one pushes out the
        // oldest at the end once there are more than ten. Matching is exact after trimming, so
        // "Unit" and "unit" count as two words.
        keywords.remove(word);
        keywords.add(0, word);
        while (keywords.size() > MAX_KEYWORDS) {
            keywords.remove(keywords.size() - 1);
        }
        refresh();
    }

    /**
     * Saves the words for the user and book.
     */
    public void storeItemList() {
        if (!loaded) {
            return;
        }
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        if (store != null) {
            store.putUserSetting(storeKey(), JSON.toJSONString(keywords));
        }
    }

    /**
     * Lets go of the delegate and the list's views.
     */
    public void release() {
        // With the delegate and the item listener dropped, a later tap reaches no outside code;
        // the words stay in memory and can still be saved.
        delegate = null;
        if (listView != null) {
            listView.setOnItemClickListener(null);
        }
    }

    private String storeKey() {
        // While the id is still 0, each call looks at the arguments again, so an id supplied there
        // is picked up as soon as it is present.
        if (bookId == 0L && getArguments() != null) {
            bookId = getArguments().getLong("bookId", 0L);
        }
        return KEY_PREFIX + bookId;
    }

    private void loadKeywords() {
        if (loaded) {
            return;
        }
        loaded = true;
        SharedPreferenceStoreManager store = BeanManager.getBean(SharedPreferenceStoreManager.class);
        String saved = store == null ? null : store.getUserSetting(storeKey(), null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                List<String> words = JSON.parseArray(saved, String.class);
                if (words != null) {
                    keywords.addAll(words);
                }
            } catch (RuntimeException e) {
                // An unreadable entry counts as no history.
                keywords.clear();
            }
        }
    }

    private void refresh() {
        // Does nothing until initView has made the adapter; bindActions calls it again once the
        // views exist.
        if (adapter == null) {
            return;
        }
        adapter.clear();
        adapter.appendItems(new ArrayList<String>(keywords));
        boolean empty = keywords.isEmpty();
        // The empty hint and the clear button alternate: exactly one of them is visible.
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        clearView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private static class KeywordAdapter extends BaseItemAdapter<String> {

        @Override
        protected View createItemView(Context context) {
            TextView row = new TextView(context);
            int padding = DensityUtil.dp2px(15);
            row.setPadding(padding, padding * 2 / 3, padding, padding * 2 / 3);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setSingleLine();
            return row;
        }
    }
}
