/*
 * Lists the signed-in user's questions with an empty view that reads "加载中" until the reply
 * arrives. It then shows getEmptyText() on success or the server's message on failure. Subclasses
 * change the list by overriding getTitleName, getEmptyText and query, as CircleActivityMyAnswer
 * does. A tap opens CircleActivityQuestion for the tapped question's target, passing the extras in
 * the forms that activity reads.
 */
package com.valrevio.kdtk.circle;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.valrevio.kdtk.user.UserManager;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的提问: the questions the signed-in user asked. A question opens the questions about its
 * target (CircleActivityQuestion).
 */
public class CircleActivityMyQuestion extends BaseActivity2 {

    /**
     * Filled only in the success callback and read by both the adapter and the click handler.
     */
    private final List<StatusesDTO> questions = new ArrayList<StatusesDTO>();
    private final QuestionAdapter adapter = new QuestionAdapter();
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_fragment_question);
    }

    @Override
    protected void initViews() {
        setTitleText(getTitleName());
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        // Stays "加载中" until the request answers, since the empty view shows while the list has no
        // rows.
        emptyView.setText("加载中");
    }

    protected String getTitleName() {
        return "我的提问";
    }

    protected String getEmptyText() {
        return "你还没有提过问题";
    }

    /**
     * Asks the server for this list's questions of the user.
     */
    protected void query(CircleService service, Long userId, INetDataHandler<List<StatusesDTO>> handler) {
        // Passes null as the second argument, so the query gets no value for it.
        service.queryQuestionByUserCreate(userId, null, handler);
    }

    @Override
    protected void initDatas() {
        // The user id may be null when no one is signed in; it is passed on as is.
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        query(service, UserManager.getInstance().getUserId(), new INetDataHandler<List<StatusesDTO>>() {
            @Override
            public void bizSuccess(List<StatusesDTO> list) {
                // A reply that arrives once isAlive is false is dropped, so views of a finished
                // screen are not touched.
                if (!isAlive) {
                    return;
                }
                // The list is replaced, not appended to, so a repeated load does not duplicate
                // rows.
                questions.clear();
                if (list != null) {
                    questions.addAll(list);
                }
                emptyView.setText(getEmptyText());
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                if (isAlive) {
                    // Shows the server's message when it has one, else a generic failure text.
                    emptyView.setText(TextUtils.isEmpty(result.getMsg()) ? "加载失败" : result.getMsg());
                }
                return true;
            }
        });
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StatusesDTO question = questions.get(position);
                // Questions missing a target id or type are ignored, since CircleActivityQuestion
                // needs both.
                if (question.getTargetId() == null || question.getTargetType() == null) {
                    return;
                }
                Intent intent = new Intent(CircleActivityMyQuestion.this, CircleActivityQuestion.class);
                // Sent as a primitive long because CircleActivityQuestion reads it with
                // getLongExtra. A boxed Long would not be found that way, and the default of -1
                // would be rejected.
                intent.putExtra("targetId", question.getTargetId().longValue());
                // Sent as an Integer, which CircleActivityQuestion reads with getSerializableExtra
                // and checks with instanceof Integer.
                intent.putExtra("targetType", question.getTargetType());
                startActivity(intent);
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
            // Falls back to the position when the question has no id.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.circle_question_item, parent, false);
            }
            StatusesDTO question = getItem(position);
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(question.getUserName());
            ((TextView) view.findViewById(R.id.tv_content)).setText(question.getTxtcontent());
            return view;
        }
    }
}
