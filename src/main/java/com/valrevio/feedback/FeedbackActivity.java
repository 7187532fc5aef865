/*
 * Shows the help-and-feedback screen: a list of common questions loaded from AppTextService, an
 * entry to the user's support conversation, and a red dot for unread support replies. onCreate
 * starts the question load, which needs the list, loading view, service and adapter set up by
 * findViews and initData. A failed load leaves the loading view showing its error, and tapping it
 * reloads. The red dot is computed by refreshRedPoint once the views are found and again on each
 * ConversationEvent2. The conversation helper is created lazily on first tap and its database
 * helper is released in onDestroy.
 */
package com.valrevio.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.AppTextDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.feedback.conversation.ConversationHelper;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.event.ConversationEvent2;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.util.EventBusUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 反馈活动
 */
public class FeedbackActivity extends BaseActivity3 {

    /** 常见问题列表 */
    private ListView listProblem;

    /** 常见问题Adapter */
    private ProblemAdapter adapter;

    /** 加载组件 */
    private LoadingDataTipsView loadingView;

    /** 问题service */
    private AppTextService appTextService;

    /** 问题回复的红点标识 */
    private TextView replyRedDot;

    /** 对话管理器 */
    private ConversationHelper conversationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; while registered, ConversationEvent2 events
        // reach onEvent and refresh the red dot.
        EventBusUtil.register(this);
        setContentView(R.layout.activity_feedback);
        setTitleText(getString(R.string.help_and_feedback));
        // loadCommonProblems immediately uses loadingView, appTextService and, on success,
        // adapter, so all three must already be set when this line runs.
        loadCommonProblems();
    }

    // Runs after initData(), whose adapter it uses (the base runs its listener step earlier).
    @Override
    protected void onPostInit() {
        super.onPostInit();
        findViewById(R.id.option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden right away without asking RedPointManager; the dot only reappears when
                // refreshRedPoint runs again, for example on the next ConversationEvent2.
                replyRedDot.setVisibility(View.GONE);
                // Created on first tap only, so onDestroy must null-check it before releasing its
                // database helper.
                if (conversationManager == null) {
                    conversationManager = new ConversationHelper(FeedbackActivity.this);
                }
                Long conversationId = conversationManager.getUserConversationId();
                // Opens the conversation in the user role, passing two empty strings and the id
                // read from the helper, which may be null.
                FeedbackNavigator.toFeedBackConversationActivity(FeedbackActivity.this,
                    UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "", conversationId);
            }
        });
        listProblem.setAdapter(adapter);
        listProblem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FeedbackActivity.this, CommonProblemActivity.class);
                // The row position indexes the adapter's current list directly, so each row maps
                // to the item at the same index in the last setData list.
                intent.putExtra("problem_title", adapter.getItem(position).getTitle());
                intent.putExtra("problem_code", adapter.getItem(position).getCode());
                startActivity(intent);
            }
        });
        // Tapping the loading view re-runs the whole load, which lets the error state shown on
        // failure act as a retry button.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCommonProblems();
            }
        });
    }

    @Override
    protected void findViews() {
        super.findViews();
        listProblem = (ListView) findViewById(R.id.list_problem);
        loadingView = (LoadingDataTipsView) findViewById(R.id.view_loading);
        replyRedDot = (TextView) findViewById(R.id.tv_new_fd_reply_reddot);
        // Must come after replyRedDot is looked up on the line above, because refreshRedPoint
        // writes to it.
        refreshRedPoint();
    }

    @Override
    protected void initData() {
        super.initData();
        adapter = new ProblemAdapter();
        appTextService = (AppTextService) BeanManager.getBean(AppTextService.class);
    }

    public void onEvent(ConversationEvent2 event) {
        refreshRedPoint();
    }

    /**
     * 刷新客服回复的红点
     */
    private void refreshRedPoint() {
        // Asks for the "view_customer" count for the current user with an empty parameter map; any
        // count above zero shows the dot, while zero or a negative count hides it.
        int redPointCount = RedPointManager.getInstance().showRedPoint(
            "view_customer",
            UserManager.getInstance().getUserId(), new HashMap<>());
        if (redPointCount > 0) {
            replyRedDot.setVisibility(View.VISIBLE);
        } else {
            replyRedDot.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
        if (conversationManager != null) {
            conversationManager.releaseDbHelper();
        }
    }

    /**
     * 加载常见问题
     */
    private void loadCommonProblems() {
        // The spinner is shown first; success hides it and fills the list, and failure switches it
        // to the error state, which stays clickable for a reload.
        loadingView.showLoading();
        appTextService.getCommonProblems(new INetDataHandler<List<AppTextDTO>>() {
            @Override
            public void bizSuccess(List<AppTextDTO> appTextDTOs) {
                loadingView.hide();
                // The list object is stored as given, not copied; a null list is accepted and
                // shows as zero rows through getCount.
                adapter.setData(appTextDTOs);
            }

            @Override
            public boolean bizFail(RPCResult<List<AppTextDTO>> rpcResult,
                                   NetResponse<List<AppTextDTO>> netResponse) {
                loadingView.showError();
                return false;
            }
        });
    }

    /**
     * 常见问题Adapter
     */
    class ProblemAdapter extends BaseAdapter {

        /** 数据 */
        private List<AppTextDTO> problems = new ArrayList<AppTextDTO>();

        /**
         * One holder field is shared by all getView calls and reassigned on each call, so it only
         * refers to the row currently being bound.
         */
        private ViewHolder holder;

        public ProblemAdapter() {
        }

        /**
         * Replaces the reference and notifies the ListView so it asks for counts and rows again.
         */
        public void setData(List<AppTextDTO> problems) {
            this.problems = problems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return problems == null ? 0 : problems.size();
        }

        @Override
        public AppTextDTO getItem(int position) {
            return problems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position, not this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row carries its ViewHolder as its tag, so findViewById runs only when a
            // new row is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(FeedbackActivity.this).inflate(R.layout.layout_common_problem_item, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_common_problem);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(getItem(position).getTitle());
            return convertView;
        }

        class ViewHolder {

            private TextView titleView;
        }
    }
}
