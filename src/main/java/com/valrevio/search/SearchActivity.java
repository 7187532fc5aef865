/*
 * Runs a search screen with a search bar on top and a content frame that swaps between a
 * suggestion fragment and a search fragment. The launch extra "type" picks the search fragment: 1
 * gives a SearchResultFragment, and any other value (default 2) gives a SearchHistoryFragment,
 * both held in the SearchResultPage field. Typing shows the search fragment and runs the search,
 * and clearing returns to suggestions. The keywordSubmitted and suggestionPending flags record
 * whether the current text was submitted, which decides whether a clicked result's name is sent to
 * the suggest fragment.
 */
package com.valrevio.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.search.fragment.SearchHistoryFragment;
import com.valrevio.search.fragment.SearchResultFragment;
import com.valrevio.search.fragment.SearchSuggestFragment;
import com.valrevio.zzm.view.AddBookBar;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    public static final String BOOK_PARAMS_KEY = "PARAMS_BOOK";

    private static final int REQUEST_CODE = 100;

    private Fragment currentFragment;
    private SearchResultPage searchFragment;
	private SearchSuggestFragment suggestFragment;
    private AddBookBar searchBar;
    
    /**
     * Set only when addHistoryFragment or addResultFragment creates a new fragment. initView
     * commits its transaction only if this is true.
     */
    private boolean needsCommit;
    
    private boolean keywordSubmitted = false;
    /**
     * Set by a suggestion click so that the following onTextChanged treats the suggested text as
     * submitted.
     */
    private boolean suggestionPending = false;
    
    private AddBookBar.Delegate barListener = new AddBookBar.Delegate() {

        // An explicit search marks the keyword as submitted and hands it to the suggest fragment.
        @Override
        public void onSearchClick(String keyword) {
        	keywordSubmitted = true;
        	suggestFragment.setQuery(keyword);
        }

        @Override
        public void onScanClick() {
            ContentNavigator.openScan(SearchActivity.this);
        }

		@Override
		public void onTextChanged(String keyword) {
			// Typed text counts as not submitted, unless a suggestion click set suggestionPending
			// just before. In that case the flag is consumed and the text counts as submitted.
			keywordSubmitted = false;
			if (suggestionPending) {
				suggestionPending = false;
				keywordSubmitted = true;
			}
			// The cast is needed because the field's type is SearchResultPage. Switching first
			// brings the results into view before the search runs.
			switchFragment((Fragment) searchFragment);
			searchFragment.search(keyword);
		}

		@Override
		public void onClearClick() {
			if (searchFragment != null) {
				searchFragment.clearResults();
			}
			switchFragment(suggestFragment);
		}

    };

    private SearchResultFragment.SearchResultListener resultListener = new SearchResultFragment.SearchResultListener() {

        @Override
        public void onBookClick(BookDTO book) {
        	// Only for text that was never submitted is the clicked item's name sent to setQuery.
        	// For example, typing "ab" and tapping a book sends that book's name, while after
        	// pressing search the keyword was already sent.
        	if (!keywordSubmitted) {
        		suggestFragment.setQuery(book.getName());
        	}
            searchBar.dismissKeyboard();
            ContentNavigator.openBook(SearchActivity.this, book);
        }

        @Override
        public void onLessonClick(LessonDTO lesson) {
        	if (!keywordSubmitted) {
        		suggestFragment.setQuery(lesson.getName());
        	}
        	searchBar.dismissKeyboard();
        	ContentNavigator.openLesson(SearchActivity.this, lesson.getId(), "");
        }

	};
	
	private SearchSuggestFragment.SuggestionListener suggestionListener = new SearchSuggestFragment.SuggestionListener() {

		@Override
		public void onSuggestionClick(String suggestion) {
			suggestionPending = true;
			suggestFragment.setQuery(suggestion);
			searchBar.search(suggestion);

		}
		
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_book);
    }

    @Override
    protected void initView() {
        searchBar = (AddBookBar) findViewById(R.id.bar_top);
        // Any value other than 1, including a missing extra (default 2), leads to the history
        // fragment below.
        int type = getIntent().getIntExtra("type", 2);
        searchBar.setDelegate(barListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (1 == type) {
            searchBar.setSearchHint(getString(R.string.hint_search_book));
            addResultFragment(transaction);
        } else {
            searchBar.setSearchHint(getString(R.string.hint_search));
            addHistoryFragment(transaction);
        }
        addSuggestFragment(transaction);
        searchBar.setOnClickListener(this);
        if (needsCommit) {
            transaction.commitAllowingStateLoss();
        }
        // Starting with the suggest fragment as current means the first switch to the search
        // fragment hides the suggestions.
        currentFragment = suggestFragment;
    }

    /**
     * Does nothing when the target is already current. Otherwise it hides the current fragment and
     * shows the target, adding it first if needed. It commits with state loss allowed, so it does
     * not throw after the activity has saved its state.
     */
    private void switchFragment (Fragment targetFragment) {
    	if (targetFragment != currentFragment) {
    		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    		if (currentFragment != null) {
    			transaction.hide(currentFragment);
    		}
    		if (targetFragment.isAdded()) {
    			transaction.show(targetFragment);
    		} else {
    			// The tag is the class simple name, the same key the add*Fragment lookups use, so
    			// a recreated activity finds this instance again.
    			transaction.add(R.id.flContent, targetFragment, targetFragment.getClass().getSimpleName());
    		}
    		transaction.commitAllowingStateLoss();
    		currentFragment = targetFragment;
    	}
    }
    
    @Override
    public void onClick(View view) {
        // The click listener sits on the whole bar, so only a click whose view id is tvSearch
        // leaves the screen.
        if (R.id.tvSearch == view.getId()) {
            onBackPressed();
        }
    }
    
    private void addSuggestFragment(FragmentTransaction transaction) {
		// Reuses a fragment already registered under its class-name tag. The listener is set on
		// found and new instances alike, so a restored fragment also reports to this activity.
		suggestFragment = (SearchSuggestFragment) getSupportFragmentManager().findFragmentByTag(SearchSuggestFragment.class.getSimpleName());
		if (suggestFragment == null) {
			suggestFragment = new SearchSuggestFragment();
			transaction.add(R.id.flContent, suggestFragment, SearchSuggestFragment.class.getSimpleName());
		}
		suggestFragment.setSuggestionListener(suggestionListener);
	}

    private void addHistoryFragment(FragmentTransaction transaction) {
        searchFragment = (SearchHistoryFragment) getSupportFragmentManager()
                .findFragmentByTag(SearchHistoryFragment.class.getSimpleName());
        if (searchFragment == null) {
            searchFragment = new SearchHistoryFragment();
            Bundle bundle = new Bundle();
    		// The history fragment gets all launch extras plus the search action type, while the
    		// result fragment below gets only the action type.
    		if (getIntent().getExtras() != null) {
                bundle.putAll(getIntent().getExtras());
            }
    		bundle.putInt("searchActionType", 17);
    		((SearchHistoryFragment) searchFragment).setArguments(bundle);
            transaction.add(R.id.flContent, (Fragment) searchFragment, SearchHistoryFragment.class.getSimpleName());
            needsCommit = true;
        }
        searchFragment.setResultListener(resultListener);
    }

    private void addResultFragment (FragmentTransaction transaction) {
        searchFragment = (SearchResultFragment) getSupportFragmentManager()
                .findFragmentByTag(SearchResultFragment.class.getSimpleName());
        if (searchFragment == null) {
            searchFragment = new SearchResultFragment();
            Bundle bundle = new Bundle();
    		bundle.putInt("searchActionType", 17);
    		((SearchResultFragment) searchFragment).setArguments(bundle);
            transaction.add(R.id.flContent, (Fragment) searchFragment, SearchResultFragment.class.getSimpleName());
            needsCommit = true;
        }
        searchFragment.setResultListener(resultListener);
    }

}
