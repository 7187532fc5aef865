/*
 * Lets the user find a book by typing, picking a saved keyword or scanning a code, then opens the
 * chosen book's detail page. A search bar drives two fragments that share one container: the
 * suggestion list shows at start and after clearing, and the book list replaces it on every text
 * change. The flags isSearchSubmitted and isSuggestionSelected record whether the current text
 * came from a submitted search or a picked suggestion, which decides whether tapping a book stores
 * its name as a keyword. initViews must run before any bar callback, since every callback uses the
 * fragments it creates.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.qr.QRScannerActivity;
import com.valrevio.zzm.R;
import com.valrevio.zzm.fragment.BookListFragment2;
import com.valrevio.zzm.fragment.SuggestionFragment;
import com.valrevio.zzm.navigation.BookNavigator;
import com.valrevio.zzm.view.AddBookBar;

public class AddBookActivity extends BaseActivity3 implements View.OnClickListener {
    /**
     * Matched in onActivityResult to pick out the scanner's reply.
     */
    private static final int REQUEST_SCAN_CODE = 100;

    public static final String PARAMS_BOOK = "PARAMS_BOOK";

    private AddBookBar searchBar;
    private Fragment currentFragment;
    private BookListFragment2 bookListFragment;
    private SuggestionFragment suggestionFragment;

    /**
     * True when the current text was submitted, either through the search action or through a
     * suggestion pick; any other text change clears it.
     */
    private boolean isSearchSubmitted = false;
    /**
     * Set by a suggestion pick just before searchBar.search and consumed by the next
     * onTextChanged, which turns it into isSearchSubmitted.
     */
    private boolean isSuggestionSelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
    }

    private AddBookBar.Delegate searchBarListener = new AddBookBar.Delegate() {
        @Override
        public void onSearchClick(String searchContent) {
            isSearchSubmitted = true;
            suggestionFragment.storeSearchKeyword(searchContent);
        }

        @Override
        public void onTextChanged(String text) {
            // Example: typing "ab" leaves the flag false; picking the suggestion "abc" sets
            // isSuggestionSelected, and the text change that follows clears it and marks the
            // search as submitted.
            isSearchSubmitted = false;
            // 如果提交搜索，本次文字改变是由搜索建议选择项产生
            if (isSuggestionSelected) {
                isSuggestionSelected = false;
                isSearchSubmitted = true;
            }

            switchFragment(bookListFragment);
            bookListFragment.search(text);
        }

        @Override
        public void onScanClick() {
            startActivityForResult(
                    new Intent(AddBookActivity.this, QRScannerActivity.class).putExtra("rawmode", true),
                    REQUEST_SCAN_CODE);
        }

        @Override
        public void onClearClick() {
            switchFragment(suggestionFragment);
        }
    };

    private BookListFragment2.BookItemClickListener bookItemListener = new BookListFragment2.BookItemClickListener() {
        @Override
        public void onItemClick(BookDTO book) {
            // A keyword is stored only for books picked from live typing; submitted searches
            // already stored theirs in onSearchClick or in the suggestion listener.
            if (!isSearchSubmitted) {
                suggestionFragment.storeSearchKeyword(book.getName());
            }
            searchBar.dismissKeyboard();
            BookNavigator.toBookDetailActivity(AddBookActivity.this,book);

        }
    };

    private SuggestionFragment.OnSuggestionClickListener suggestionListener = new SuggestionFragment.OnSuggestionClickListener() {
        @Override
        public void onItemClick(String keyword) {
            isSuggestionSelected = true;
            suggestionFragment.storeSearchKeyword(keyword);
            searchBar.search(keyword);
        }
    };

    @Override
    protected void initViews() {
        searchBar = (AddBookBar) findViewById(R.id.bar_top);
        searchBar.setDelegate(searchBarListener);

        bookListFragment = new BookListFragment2();
        suggestionFragment = new SuggestionFragment();

        Bundle bundle = new Bundle();
        // Arguments are set before the fragment is ever attached, which Fragment.setArguments
        // requires; the value 17 is passed through unchanged.
        bundle.putInt("searchActionType", 17);
        bookListFragment.setArguments(bundle);

        bookListFragment.setDelegate(bookItemListener);
        suggestionFragment.setDelegate(suggestionListener);

        // The screen opens on the suggestion list.
        switchFragment(suggestionFragment);
        searchBar.setOnClickListener(this);
    }

    private void switchFragment(Fragment target) {
        // Showing the fragment already in place is skipped, so each keystroke does not rebuild the
        // list; commitAllowingStateLoss lets a switch after state saving go through instead of
        // throwing.
        if (target != currentFragment) {
            currentFragment = target;
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.flContent, currentFragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void initData() {
        super.initData();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful scan with a non-empty result searches for the scanned text; a
        // cancelled scan changes nothing.
        if (requestCode == REQUEST_SCAN_CODE && resultCode == RESULT_OK && data != null
                && !TextUtils.isEmpty(data.getStringExtra("result"))) {
            searchBar.search(data.getStringExtra("result"));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The tvSearch view closes the screen like the back key.
        if(R.id.tvSearch == id){
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the suggestion list when the screen closes; the null check covers a destroy that
        // comes before initViews created the fragment.
        if (suggestionFragment != null) {
            suggestionFragment.storeItemList();
        }
    }
}
