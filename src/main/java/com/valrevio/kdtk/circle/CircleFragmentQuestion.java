/*
 * Shows a discussion's questions page by page, fetched through CircleService. loadDiscussById
 * stores the discussion id and calls refreshQuestions, which empties the list and starts the first
 * load; the scroll listener asks for the next page whenever the last row comes into view. Each
 * answer adds to the questions list, which the adapter reads directly. The loading flag keeps
 * requests from overlapping, and lastPage stops further requests once a page comes back empty.
 */
package com.valrevio.kdtk.circle;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.sdk.service.CircleService;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of a topic discussion (DisscussActivity), newest first, more of them as the list
 * is scrolled to its end.
 */
public class CircleFragmentQuestion extends BaseFragment {

    private Long discussId;
    private ListView listView;
    private TextView emptyView;
    private final List<StatusesDTO> questions = new ArrayList<StatusesDTO>();
    private final QuestionAdapter adapter = new QuestionAdapter();
    private boolean loading;
    private boolean lastPage;
    /** Counts the loads, so that the answer of a load a refresh replaced is dropped. */
    private int loadRound;

    @Override
    protected int getLayoutId() {
        return R.layout.circle_fragment_question;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void bindActions() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // onScroll fires many times while scrolling, and the guards in loadMore keep it to
                // one request at a time. For example, with 20 rows, the first visible row at 12
                // and 8 rows visible, 12 + 8 >= 20, so loadMore runs. With no rows at all nothing
                // loads here; the first page comes from refreshQuestions.
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Shows the questions of the discussion from the newest on.
     */
    public void loadDiscussById(long discussId) {
        this.discussId = discussId;
        refreshQuestions();
    }

    /**
     * Loads the questions again from the newest on (after one was published, say).
     */
    public void refreshQuestions() {
        loadRound++;
        questions.clear();
        lastPage = false;
        // A request from the previous round may still be running. Clearing the flag lets the new
        // round start now, and the old answer, dropped by the round check, never touches the flag.
        loading = false;
        // emptyView is still null if this runs before initViews has found the views.
        if (emptyView != null) {
            emptyView.setText("加载中");
        }
        adapter.notifyDataSetChanged();
        loadMore();
    }

    private void loadMore() {
        // Before loadDiscussById has run there is no discussion to ask about.
        if (discussId == null || loading || lastPage) {
            return;
        }
        loading = true;
        final int round = loadRound;
        // The id of the last question held is passed to the service, or null when the list is
        // empty, so that the request continues from there.
        Long lastId = questions.isEmpty() ? null : questions.get(questions.size() - 1).getId();
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        service.queryQuestionByDisscussId(discussId, lastId, new INetDataHandler<List<StatusesDTO>>() {
            @Override
            public void bizSuccess(List<StatusesDTO> list) {
                // A refresh happened since this request left. Returning before resetting loading
                // leaves the new round's own request in charge of the flag.
                if (round != loadRound) {
                    return;
                }
                loading = false;
                // An empty or null page marks the end, so further scrolling asks for nothing more.
                if (list == null || list.isEmpty()) {
                    lastPage = true;
                } else {
                    questions.addAll(list);
                }
                // The answer may arrive after the fragment is detached; the data is still kept,
                // but the views are left alone. The text only shows while the list is empty.
                if (isAdded()) {
                    emptyView.setText("还没有人提问");
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                if (round != loadRound) {
                    return true;
                }
                loading = false;
                // Once questions are shown, a failure changes nothing on screen. Because loading
                // is cleared, the next scroll to the end tries again.
                if (isAdded() && questions.isEmpty()) {
                    emptyView.setText(TextUtils.isEmpty(result.getMsg()) ? "加载失败" : result.getMsg());
                }
                return true;
            }
        });
    }

    private class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public StatusesDTO getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = questions.get(position).getId();
            // A question without an id falls back to its position.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_question_item, parent, false);
            }
            StatusesDTO question = getItem(position);
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(question.getUserName());
            ((TextView) view.findViewById(R.id.tv_content)).setText(question.getTxtcontent());
            return view;
        }
    }
}
