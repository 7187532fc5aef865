/*
 * Shows a lesson's comments from CircleService.queryQuestionListByTarget in pages of PAGE_SIZE,
 * using the id of the last shown comment as the cursor for the next page. load(null) fetches the
 * first page and replaces the adapter's content; any other id appends. A page shorter than
 * PAGE_SIZE marks the list's last page. Failures show the error cover while nothing is listed and
 * a toast otherwise. A tap on the loading view reloads from the first page.
 */
package com.valrevio.lesson.comment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.component.listview.LoadMoreListView;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.valrevio.lesson.R;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.List;

/**
 * All comments on a lesson (CommentContainerActivity, type 2), newest first, a page of PAGE_SIZE
 * at a time: scrolling to the end loads the comments older than the last one shown. Arguments:
 * "targetId" the lesson, "title" its name.
 */
public class CommentListFragment extends BaseFragment {

    /**
     * Example: with 45 comments the pages hold 20, 20 and 5, and the short third page ends paging.
     * With exactly 40 comments, a third request returns nothing before paging ends.
     */
    static final int PAGE_SIZE = 20;

    private LoadMoreListView listView;
    private LoadingDataTipsView loadingView;
    private final CommentAdapter adapter = new CommentAdapter();
    private long targetId;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_comment_list;
    }

    @Override
    protected void initViews() {
        listView = (LoadMoreListView) rootView.findViewById(R.id.lv_comments);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                int count = adapter.getCount();
                // The cursor is the id of the last comment shown. With nothing shown, or a last
                // comment without an id, the first page is loaded again and replaces the list.
                load(count == 0 ? null : adapter.getItem(count - 1).getId());
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(null);
            }
        });
    }

    @Override
    protected void initData() {
        Bundle args = getArguments();
        targetId = args == null ? 0L : args.getLong("targetId", 0L);
        String title = args == null ? null : args.getString("title");
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // Without a title argument the page shows the generic all-comments title.
        titleView.setText(TextUtils.isEmpty(title) ? getString(R.string.all_comment) : title);
        load(null);
    }

    /**
     * Loads the page after lastId; null loads the first page (in place of what is shown).
     */
    private void load(final Long lastId) {
        // Only a first-page load covers the list with the loading view; later pages leave the
        // shown comments in place.
        if (lastId == null) {
            loadingView.showLoading();
        }
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        service.queryQuestionListByTarget(targetId, StatusesDTO.STATUSES_TARGETTYPE_LESSON_COMMENT, lastId, PAGE_SIZE,
                new INetDataHandler<List<StatusesDTO>>() {
                    @Override
                    public void bizSuccess(List<StatusesDTO> comments) {
                        // Replies after the fragment has left its activity are dropped.
                        if (!isAdded()) {
                            return;
                        }
                        // onLoadMoreComplete is called on success and failure alike, for first
                        // pages as well as later ones.
                        listView.onLoadMoreComplete();
                        if (lastId == null) {
                            adapter.setData(comments);
                        } else {
                            adapter.addItems(comments);
                        }
                        // A null reply also counts as the last page.
                        listView.setLastPage(comments == null || comments.size() < PAGE_SIZE);
                        if (adapter.getCount() == 0) {
                            loadingView.renderEmpty(R.string.empty_comment);
                        } else {
                            loadingView.hide();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                        if (!isAdded()) {
                            return true;
                        }
                        listView.onLoadMoreComplete();
                        // A failed later page keeps the comments shown and only toasts the
                        // server's message.
                        if (adapter.getCount() == 0) {
                            loadingView.showError();
                        } else {
                            CustomToast.showToast(response.getMsg());
                        }
                        return true;
                    }
                });
    }
}
