/*
 * Lists feedback conversations from UserSuggestionConversationService for the reply state that
 * getInstance stores in the arguments and getReplyState reads back. onCreateView builds the page
 * in code: a ListView over ConversationAdapter, with a centred empty-state label stacked over it
 * in a FrameLayout. Each onResume calls load, which fetches one page and replaces every row of the
 * adapter with the answer. The empty label is recomputed after each answer, success or failure,
 * from how many rows the adapter then holds.
 */
package com.valrevio.feedback;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.UserSuggestionConversationService;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.yt.ytdeep.client.dto.UserSuggestionConversationDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import java.util.List;

/**
 * The feedback conversations customer service answers, one tab of ConversationListActivity: those
 * waiting for a reply (0), those answered (1) or all (-1). Each row is a conversation's latest
 * message; a tap opens the conversation as customer service. The list is loaded again whenever the
 * tab shows.
 */
public class SuggestionListFragment extends Fragment {

    private static final String ARG_REPLY_STATE = "replyState";
    /**
     * Only page 1 is requested at this size, so conversations beyond the first 100 are not listed.
     */
    private static final int PAGE_SIZE = 100;

    private ListView listView;
    private TextView emptyView;
    private ConversationAdapter adapter;

    public static SuggestionListFragment getInstance(int replyState) {
        SuggestionListFragment fragment = new SuggestionListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REPLY_STATE, replyState);
        fragment.setArguments(args);
        return fragment;
    }

    int getReplyState() {
        // Without arguments or without the key the state is -1, the value for all conversations.
        return getArguments() == null ? -1 : getArguments().getInt(ARG_REPLY_STATE, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout page = new FrameLayout(context);
        listView = new ListView(context);
        adapter = new ConversationAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position maps straight to the adapter, since no header views are added
                // to the list.
                UserSuggestionConversationDTO conversation = adapter.getItem(position);
                FeedbackNavigator.toFeedBackConversationActivity(getActivity(),
                        UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER, conversation.getUserNick(), "",
                        conversation.getId());
            }
        });
        page.addView(listView);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暂无反馈");
        // Hidden until a load answers, so the label does not show before any data has arrived.
        emptyView.setVisibility(View.GONE);
        page.addView(emptyView);
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreateView refreshes the rows each time the fragment
        // resumes, for instance after returning from an opened conversation.
        load();
    }

    void load() {
        UserSuggestionConversationService service = BeanManager.getBean(UserSuggestionConversationService.class);
        // Arguments go as page size, then page number 1, then the reply state.
        service.getConversationList(PAGE_SIZE, 1, getReplyState(),
                new INetDataHandler<List<UserSuggestionConversationDTO>>() {
            @Override
            public void bizSuccess(List<UserSuggestionConversationDTO> conversations) {
                // The answer can arrive after the fragment was detached; isAdded keeps it from
                // touching views then.
                if (!isAdded()) {
                    return;
                }
                adapter.clear();
                adapter.appendItems(conversations);
                // The label shows only when the answer left zero rows.
                emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public boolean bizFail(RPCResult<List<UserSuggestionConversationDTO>> rpcResult,
                                   NetResponse<List<UserSuggestionConversationDTO>> response) {
                // On failure the previous rows stay, and the label follows whatever is still
                // listed.
                if (isAdded()) {
                    emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                }
                return false;
            }
        });
    }

    private class ConversationAdapter extends BaseItemAdapter<UserSuggestionConversationDTO> {

        @Override
        protected View createItemView(Context context) {
            // 12 dp is converted to pixels once and used on all four sides of the row.
            int pad = DensityUtil.dp2px(context.getResources(), 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // ListView children need AbsListView layout params; the row fills the width and wraps
            // its height.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            TextView head = new TextView(context);
            head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            head.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            TextView content = new TextView(context);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            content.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            // The last message is cut to two lines so long messages keep rows short.
            content.setMaxLines(2);
            row.addView(head);
            row.addView(content);
            return row;
        }

        @Override
        protected void bindItemView(int position, View view) {
            UserSuggestionConversationDTO conversation = getItem(position);
            LinearLayout row = (LinearLayout) view;
            // With no nick the head falls back to the label 用户 followed by the user id, e.g. id 42
            // gives 用户42.
            String name = TextUtils.isEmpty(conversation.getUserNick()) ? "用户" + conversation.getUserId()
                    : conversation.getUserNick();
            // The modified time is shown as month-day hour:minute after two spaces; with no time
            // the head is just the name.
            String time = conversation.getGmtModified() == null ? ""
                    : "  " + DateFormat.format("MM-dd HH:mm", conversation.getGmtModified());
            ((TextView) row.getChildAt(0)).setText(name + time);
            // Picture messages show the fixed label [图片] in place of their stored content.
            String content = UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_IMG.equals(conversation.getLastContentType())
                    ? "[图片]" : conversation.getLastContent();
            ((TextView) row.getChildAt(1)).setText(content);
        }
    }
}
