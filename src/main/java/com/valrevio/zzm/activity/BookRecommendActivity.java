/*
 * Shows books recommended for the book whose id arrives as the "bookId" extra, in a ListView whose
 * rows each carry a buy action. initDatas shows a loading view, calls
 * BookService.queryBookRecommend, and on success appends the result to the adapter. refreshList
 * then clears the loading and empty tips and either refreshes the list or shows an empty tip.
 * Tapping buy opens the book's purchase URL through an ACTION_VIEW intent, and both network
 * callbacks check isAlive before touching views.
 */
package com.valrevio.zzm.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.yt.ytdeep.client.dto.BookDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.service.ServiceLocator;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.sdk.service.BookService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.CrashReportHelper;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.R;
import com.valrevio.zzm.bookdetail.BookRecommendItemView;

import java.util.List;

public class BookRecommendActivity extends BaseActivity2 implements View.OnClickListener {

    private ListView listView;
    private RecommendAdapter adapter;
    private FrameLayout loadingContainer;
    private DisplayImageOptions imageOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_recommend);

    }

    /**
     * Entry point; the id is read back in initDatas with getLongExtra, which gives 0 when the
     * extra is absent.
     */
    public static void startActivity(Activity activity, Long bookId) {
        Intent intent = new Intent(activity, BookRecommendActivity.class);
        intent.putExtra("bookId", bookId);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews() {
        setTitleRes(R.string.title_book_recommend);
        listView = (ListView) findViewById(R.id.lv_container);
        loadingContainer = (FrameLayout) findViewById(R.id.fl_container);
        adapter = new RecommendAdapter();
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        imageOptions = CrashReportHelper.getDisplayImageOptions(R.drawable.ic_default_book_thumb,
                R.drawable.ic_default_book_thumb, true, true);
    }

    @Override
    protected void initDatas() {
        Long bookId = getIntent().getLongExtra("bookId", 0L);
        UiUtils.showLoading(loadingContainer);
        BookService bookService = ServiceLocator.getInstance().getBookService();
        bookService.queryBookRecommend(bookId, new INetDataHandler<List<BookDTO>>() {

            @Override
            public void bizSuccess(List<BookDTO> t) {
                if (isAlive) {
                    // Appends the recommendations, then lets refreshList choose between showing
                    // the list and showing the empty tip.
                    adapter.appendItems(t);
                    refreshList();
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<BookDTO>> result, NetResponse<List<BookDTO>> response) {
                if (isAlive) {
                    UiUtils.removeView(loadingContainer, R.id.view_loading);
                    // On failure, the message from the response replaces the loading view as the
                    // empty tip.
                    UiUtils.showEmptyTip(loadingContainer, response.getMsg());
                }
                return false;
            }
        });
    }

    /**
     * Removes both the loading view and any earlier empty tip first so they do not stack; with
     * zero items the book_recommend_empty text is shown instead of the list.
     */
    private void refreshList() {
        UiUtils.removeView(loadingContainer, R.id.view_loading);
        UiUtils.removeView(loadingContainer, R.id.empty_tip);
        if (adapter.getCount() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            UiUtils.showEmptyTip(loadingContainer, getString(R.string.book_recommend_empty));
        }
    }

    /**
     * Any exception, such as a null or unparsable URL or no app able to handle the view intent,
     * ends in a toast rather than a crash.
     */
    public void onBuyClick(BookDTO book) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(book.getBuyUrl()));
            startActivity(intent);
        } catch (Exception ex) {
            CustomToast.showToast("购买页面打开失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to hold a BookDTO; rows route clicks here through
        // bindActions and are bound with setBuyTag(book).
        BookDTO book = (BookDTO) v.getTag();
        onBuyClick(book);
    }

    class RecommendAdapter extends BaseItemAdapter<BookDTO> {

        @Override
        protected View createItemView(Context context) {
            // Each row gets the activity as its click handler, so a buy tap reaches onClick.
            BookRecommendItemView itemView = new BookRecommendItemView(context);
            itemView.bindActions(BookRecommendActivity.this);
            return itemView;
        }

        @Override
        protected void bindItemView(int position, View view) {
            BookRecommendItemView itemView = (BookRecommendItemView) view;
            BookDTO book = getItem(position);
            itemView.setBuyTag(book);
            itemView.render(book);
        }
    }
}
