/*
 * Searches one book's notes by keyword, switching between a tag list fragment and a result
 * fragment that both come from the layout. Each non-empty text change shows the results and starts
 * two background queries, one by content and one by tag, and each fills its own page of the result
 * fragment. Clearing the text brings back the tag list and empties both result pages. pageType
 * records which result page is active, and it also lets a text change that arrives while another
 * page type is active skip the search. Note events from elsewhere rerun the search.
 */
package com.valrevio.zzm.note;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.EventDetailDTO;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.ormlite.UserNote;
import com.valrevio.kdtk.ui.KDTKEditText;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.note.event.NoteEvent;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Single;
import rx.SingleSubscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class NoteSearchActivity extends BaseActivity3 {

    /**
     * Values for replaceFragment's type argument, used to choose between the tag list and the
     * result view.
     */
    public static final int TYPE_TAG = 0;
    public static final int TYPE_RESULT = 1;
    private static final String TAG = "NoteSearchActivity";
    private NoteRepository noteRepository;
    private KDTKEditText keyWordEdit;
    private TextView cancelView;
    private SearchTagFragment tagFragment;
    private SearchResultFragment resultFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Long bookId;
    private String keyWord;
    /**
     * Starts on the content page, which is the state in which text changes trigger a search.
     */
    private Integer pageType = SearchResultFragment.CONTENT_PAGE_TYPE;
    /**
     * Holds only the tag-list query, which lives until onDestroy.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /** The running note queries: a newer search or the tags shown again drop them. */
    private CompositeSubscription noteQueries = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusUtil.register(this);
        // A missing extra yields 0, which is passed unchanged to both note queries.
        bookId = getIntent().getLongExtra("bookId", 0);
        this.noteRepository = new NoteRepositoryImpl();
        setContentView(R.layout.activity_note_search);
    }

    @Override
    protected void initViews() {
        fragmentManager = getSupportFragmentManager();
        tagFragment = (SearchTagFragment) fragmentManager.findFragmentById(R.id.tag_fragment);
        resultFragment = (SearchResultFragment) fragmentManager.findFragmentById(R.id.result_fragment);

        // Hides the results at start so that only the tag list is visible until text is typed.
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(resultFragment);
        fragmentTransaction.commit();
        keyWordEdit = (KDTKEditText) findViewById(R.id.et_search);
        cancelView = (TextView) findViewById(R.id.tv_cancel);

        keyWordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // A text change that arrives while a non-content page is active only resets
                // pageType back to content and runs no search; the change after it searches
                // normally.
                if (pageType != SearchResultFragment.CONTENT_PAGE_TYPE) {
                    pageType = SearchResultFragment.CONTENT_PAGE_TYPE;
                } else {
                    if (TextUtils.isEmpty(charSequence)) {
                        replaceFragment(TYPE_TAG, null);
                    } else {
                        // The result view is shown on the content page before the query starts,
                        // and each query fills its page when it finishes.
                        replaceFragment(TYPE_RESULT, SearchResultFragment.CONTENT_PAGE_TYPE);

                        setKeyWord(charSequence.toString());
                        queryNote();
                        EventTracker.getInstance().addEvent(EventDetailDTO.ACTION_CLICK_NOTE_SEARCH_KEYWORD, 0l, null);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Loaded once here; the tag list is not reloaded when notes change.
        queryAllTags();
    }

    public void onEvent(NoteEvent event) {
        // Reruns the current search so results reflect the changed notes; with an empty keyword it
        // only cancels queries already running.
        queryNote();
    }

    /**
     * A null pageType keeps the stored value. The keyboard follows the page: shown for the content
     * page and dismissed for the tag page. Each call opens and commits its own transaction,
     * replacing the field.
     */
    public void replaceFragment(int type, Integer pageType) {
        if (null != pageType) {
            this.pageType = pageType;
        }
        if (SearchResultFragment.CONTENT_PAGE_TYPE == pageType) {
            UiUtils.showKeyboard(keyWordEdit);
        }
        if (SearchResultFragment.TAG_PAGE_TYPE == pageType) {
            UiUtils.dismissKeyboard(keyWordEdit);
        }
        fragmentTransaction = fragmentManager.beginTransaction();
        switch (type) {
            case TYPE_TAG:
                // Cancels running queries first, so a late result cannot refill the pages that are
                // cleared just below.
                noteQueries.clear();
                fragmentTransaction.hide(resultFragment);
                fragmentTransaction.show(tagFragment);
                // Both result pages are emptied so a later search does not briefly show the old
                // results.
                resultFragment.setPageData(SearchResultFragment.CONTENT_PAGE_TYPE, null);
                resultFragment.setPageData(SearchResultFragment.TAG_PAGE_TYPE, null);
                break;
            case TYPE_RESULT:
                fragmentTransaction.hide(tagFragment);
                fragmentTransaction.show(resultFragment);
                resultFragment.setCurentPage(pageType);
                break;
        }
        fragmentTransaction.commit();
    }

    public void queryAllTags() {
        Subscription subscribe = Single.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                // Errors are ignored below, which leaves the tag list unset.
                return noteRepository.queryAllTags();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<String>>() {
            @Override
            public void onSuccess(List<String> list) {
                tagFragment.setTag(list);
            }

            @Override
            public void onError(Throwable error) {

            }
        });
        subscriptions.add(subscribe);
    }

    public void queryNote() {
        // clear() cancels and removes the earlier queries while leaving the composite usable for
        // the new ones, unlike unsubscribe(), after which anything added is cancelled at once.
        noteQueries.clear();
        if (!TextUtils.isEmpty(keyWord)) {
            final Long userId = UserManager.getInstance().getUserId();
            // The ordering is read once and the same value is used by both queries.
            final int order = new SharedPreferenceUtil(this).getVal("order_type", 1);
            Subscription content = Single.fromCallable(new Callable<List<UserNote>>() {
                @Override
                public List<UserNote> call() throws Exception {
                    return noteRepository.queryNoteByContent(order, keyWord, userId, bookId);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<UserNote>>() {
                @Override
                public void onSuccess(List<UserNote> list) {
                    // The content and tag results arrive independently, so either page can be
                    // filled before the other.
                    resultFragment.setPageData(SearchResultFragment.CONTENT_PAGE_TYPE, list);
                }

                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "queryNoteByContent failed", error);
                    // A failure empties only its own page and leaves the other query's result in
                    // place.
                    resultFragment.setPageData(SearchResultFragment.CONTENT_PAGE_TYPE, null);
                }
            });
            noteQueries.add(content);

            Subscription tag = Single.fromCallable(new Callable<List<UserNote>>() {
                @Override
                public List<UserNote> call() throws Exception {
                    return noteRepository.queryNoteByTag(order, keyWord, userId, bookId);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<List<UserNote>>() {
                @Override
                public void onSuccess(List<UserNote> list) {
                    resultFragment.setPageData(SearchResultFragment.TAG_PAGE_TYPE, list);
                }

                @Override
                public void onError(Throwable error) {
                    Log.e(TAG, "queryNoteByTag failed", error);
                    resultFragment.setPageData(SearchResultFragment.TAG_PAGE_TYPE, null);
                }
            });
            noteQueries.add(tag);
        }
    }

    public Long getBookId() {
        return bookId;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void showTagKeyWord() {
        // Setting the text fires onTextChanged, so the pageType check there decides whether this
        // starts a search.
        keyWordEdit.setText(keyWord);
        // Moves the cursor to the end of the inserted keyword.
        keyWordEdit.setSelection(keyWordEdit.getText().toString().length());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscriptions.unsubscribe();
        // Unsubscribes both composites so that neither tag nor note callbacks run after the
        // activity is destroyed.
        noteQueries.unsubscribe();
        EventBusUtil.unregister(this);
    }
}
