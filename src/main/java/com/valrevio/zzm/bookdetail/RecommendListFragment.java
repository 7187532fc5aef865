/*
 * Loads the books recommended with one book from the book service and shows them in a list,
 * switching a loading view between loading, hidden, empty and error states. initView reads the
 * book id and attaches the adapter. loadRecommend fills the adapter from the service callback and
 * is run again when the loading view is tapped after a network error. Rows are built by the inner
 * adapter, which makes this fragment the click listener of every row's buy button. onClick reads
 * the row's book from the button's tag.
 */
package com.valrevio.zzm.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.R;
import com.valrevio.zzm.navigation.BookNavigator;
import com.yt.ytdeep.client.dto.BookDTO;

import java.util.List;

/**
 * The books recommended with one book (argument "bookId"), from bookservice/recommend. A tap on a
 * row opens that book's detail page; its buy button opens the book's shop page.
 */
public class RecommendListFragment extends BaseFragment implements View.OnClickListener {

    private ListView listView;
    private LoadingDataTipsView loadingView;
    private RecommendAdapter adapter;
    private long bookId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recommend_list;
    }

    @Override
    protected void initView() {
        Bundle args = getArguments();
        // With no arguments or no "bookId" key the id is 0, and the query is still sent with 0.
        bookId = args != null ? args.getLong("bookId", 0L) : 0L;
        listView = (ListView) rootView.findViewById(R.id.list_view);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        adapter = new RecommendAdapter();
        listView.setAdapter(adapter);
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), getString(R.string.title_book_recommend));
        }
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The book comes from the adapter through the list, so it is the same object
                // bindItemView rendered in that row.
                BookDTO book = (BookDTO) parent.getItemAtPosition(position);
                BookNavigator.toBookDetailActivity(getActivity(), book);
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while loading or on the empty state are ignored; only a failed network load
                // is retried.
                if (loadingView.isNetworkError()) {
                    loadRecommend();
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadRecommend();
    }

    private void loadRecommend() {
        // Every load, including a retry, first puts the view back into its loading state.
        loadingView.showLoading();
        ServiceLocator.getInstance().getBookService().queryBookRecommend(bookId, new INetDataHandler<List<BookDTO>>() {
            @Override
            public void bizSuccess(List<BookDTO> books) {
                // The callback may arrive after the fragment has left its activity; without this
                // guard getString below would fail on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Clearing before appending replaces the list on a retry instead of adding the
                // same books twice.
                adapter.clear();
                adapter.appendItems(books);
                // The count is read after filling, so an empty result shows the empty tips with
                // their icon instead of a blank list.
                if (adapter.getCount() > 0) {
                    loadingView.hide();
                } else {
                    loadingView.renderEmpty(getString(R.string.book_recommend_empty), R.drawable.icon_empty_data, -1);
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                // The error state is shown only when no rows are on screen.
                if (isAdded() && adapter.getCount() == 0) {
                    loadingView.showError();
                }
                return false;
            }
        });
    }

    /**
     * The buy button of a row; its tag is the row's book.
     */
    @Override
    public void onClick(View v) {
        // The tag is set by setBuyTag in bindItemView; a button with no book tagged is ignored.
        BookDTO book = (BookDTO) v.getTag();
        if (book == null) {
            return;
        }
        // The buy button is visible only when the buy URL is non-empty. Any failure to start the
        // view intent, such as no app handling the URL, is caught and reported with a toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(book.getBuyUrl())));
        } catch (Exception ex) {
            CustomToast.showToast("购买页面打开失败");
        }
    }

    private class RecommendAdapter extends BaseItemAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            // The listener is attached once, when the row is created; rows the adapter reuses keep
            // it.
            BookRecommendItemView itemView = new BookRecommendItemView(context);
            itemView.bindActions(RecommendListFragment.this);
            return itemView;
        }

        @Override
        protected void bindItemView(int position, View view) {
            BookRecommendItemView itemView = (BookRecommendItemView) view;
            BookDTO book = getItem(position);
            // The tag is reset on every bind so that a reused row's button points at the book it
            // now shows.
            itemView.setBuyTag(book);
            itemView.render(book);
        }
    }
}
