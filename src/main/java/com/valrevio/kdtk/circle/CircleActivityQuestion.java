/*
 * Reads a target id and type from the extras and loads that target's questions in one request of
 * up to PAGE_SIZE. It shows the empty view only when the list ends up empty. ask() posts a new
 * question for the same target and, on success, reloads the whole list through initDatas again.
 * The send button stays disabled while a post is in flight, and every callback checks isAlive
 * before touching views.
 */
package com.valrevio.kdtk.circle;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.CircleService;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 答疑: the questions asked about one target (an item of an exercise, by the extras "targetId"
 * and "targetType"), the newest first, and asking one more.
 */
public class CircleActivityQuestion extends BaseActivity2 {

    /**
     * Only this one page size is ever requested; no later pages are asked for.
     */
    private static final int PAGE_SIZE = 20;

    private Long targetId;
    private Integer targetType;
    private final List<StatusesDTO> questions = new ArrayList<StatusesDTO>();
    private final QuestionAdapter adapter = new QuestionAdapter();
    private ListView listView;
    private TextView emptyView;
    private EditText input;
    private Button sendButton;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_question_activity);
    }

    @Override
    protected boolean initParams() {
        // A missing extra gives the default of -1, which fails the check below. Any id of 0 or
        // less is refused, as is a type that is not an Integer.
        long id = getIntent().getLongExtra("targetId", -1L);
        Serializable type = getIntent().getSerializableExtra("targetType");
        if (id <= 0 || !(type instanceof Integer)) {
            return false;
        }
        targetId = id;
        targetType = (Integer) type;
        return true;
    }

    @Override
    protected void initViews() {
        setTitleText("答疑");
        listView = (ListView) findViewById(R.id.list_view);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        input = (EditText) findViewById(R.id.et_question);
        sendButton = (Button) findViewById(R.id.btn_send);
        // No setEmptyView here: show() sets the empty view's visibility by hand after each load.
        listView.setAdapter(adapter);
    }

    @Override
    protected void initDatas() {
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        // Passes null as the third argument and PAGE_SIZE as the fourth.
        service.queryQuestionListByTarget(targetId, targetType, null, PAGE_SIZE, new INetDataHandler<List<StatusesDTO>>() {
            @Override
            public void bizSuccess(List<StatusesDTO> list) {
                if (!isAlive) {
                    return;
                }
                // The list is replaced, not appended to, so reloading after a post does not
                // duplicate rows.
                questions.clear();
                if (list != null) {
                    questions.addAll(list);
                }
                show();
            }

            @Override
            public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                if (isAlive) {
                    // On failure the rows from any earlier load stay, and show() only updates the
                    // empty view for them.
                    show();
                }
                return false;
            }
        });
    }

    @Override
    protected void bindActions() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ask();
            }
        });
    }

    private void show() {
        adapter.notifyDataSetChanged();
        // Visible only when the list has no rows after the last load, including a failed first
        // load.
        emptyView.setVisibility(questions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void ask() {
        // Without a session, or with an isAnyMouse session, the login dialog opens and nothing is
        // sent.
        if (getSession() == null || getSession().isAnyMouse()) {
            showLoginDialog();
            return;
        }
        // Text that is empty after trimming is refused with a toast before any request is made.
        String text = input.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            CustomToast.showToast("请输入问题");
            return;
        }
        final StatusesDTO question = new StatusesDTO();
        question.setTargetId(targetId);
        question.setTargetType(targetType);
        question.setTxtcontent(text);
        // Disabled until the post answers, so repeated taps cannot send the same question twice.
        sendButton.setEnabled(false);
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        // The handler is wrapped in a BaseNetCallBack given BaseType.class as the result type.
        service.writeQuestion(question, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (!isAlive) {
                    return;
                }
                // Re-enabled only while the screen is alive; the input is cleared and the list is
                // fetched again so the new question shows.
                sendButton.setEnabled(true);
                input.setText("");
                CustomToast.showToast("提问成功");
                initDatas();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAlive) {
                    // On failure the typed text stays in the input so it can be sent again.
                    sendButton.setEnabled(true);
                }
                return false;
            }
        }, BaseType.class));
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
            // Each row shows the asker's name and the question text; both are set on every call,
            // so recycled views carry no old text.
            StatusesDTO question = getItem(position);
            ((TextView) view.findViewById(R.id.tv_user_name)).setText(question.getUserName());
            ((TextView) view.findViewById(R.id.tv_content)).setText(question.getTxtcontent());
            return view;
        }
    }
}
