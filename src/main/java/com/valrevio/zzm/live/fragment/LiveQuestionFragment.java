/*
 * Fetches a live's questions from the live service into a LiveDiscussAdapter, lets a tap like a
 * question, and sends new questions. getQuestionList is the one path that fills the list: it runs
 * from initData, from a tap on the loading view, after a question is taken, and whenever the
 * owning page calls it. The asking flag and the liked set keep a send or a like from going out
 * twice while its call is pending, and each callback checks isAdded before touching views.
 * Deletions arrive through EventBus, which is registered in initData and unregistered in
 * onDestroyView.
 */
package com.valrevio.zzm.live.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.common.view.LoadingDataTipsView;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BaseFragment;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.service.ServiceLocator;
import com.valrevio.zzm.live.adapter.LiveDiscussAdapter;
import com.valrevio.zzm.live.event.DeleteStatusesEvent;
import com.yt.ytdeep.client.dto.StatusesDTO;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The questions tab of a live's page: the questions asked on the live, as the server orders them
 * (most liked first), each with its likes. A tap on a question likes it (once per question);
 * askQuestion sends the user's question. The list is asked for again whenever the tab is chosen
 * (getQuestionList). Questions a manager deleted (DeleteStatusesEvent) go away. Arguments: the
 * page's extras ("liveId").
 */
public class LiveQuestionFragment extends BaseFragment {

    /**
     * What the live's page hears from the questions.
     */
    public interface QuestionListener {
        /** The user's question was taken. */
        void askQuestionSuccess();
    }

    /**
     * Told after a question is taken; it may stay null, and askQuestion checks for that.
     */
    private QuestionListener delegate;
    private ListView listView;
    private LoadingDataTipsView loadingView;
    private LiveDiscussAdapter adapter;
    /**
     * Set in initData, and 0 when the fragment has no arguments, so the live service is then asked
     * about live 0.
     */
    private long liveId;
    /**
     * True from the send until either callback runs; further asks are dropped meanwhile.
     */
    private boolean asking;
    /** Questions liked in this visit. */
    private final Set<Long> liked = new HashSet<Long>();

    public void setDelegate(QuestionListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_question;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_question);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        adapter = new LiveDiscussAdapter(getActivity(), LiveDiscussAdapter.TYPE_QUESTION);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // upvote gets the adapter's item itself, which it later changes and redraws
                // through the adapter.
                upvote(adapter.getItem(position));
            }
        });
        // The loading view doubles as a retry button after showError.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getQuestionList();
            }
        });
    }

    @Override
    protected void initData() {
        liveId = getArguments() == null ? 0L : getArguments().getLong("liveId", 0L);
        // Paired with the unregister in onDestroyView, so events reach the fragment only while it
        // has views.
        EventBus.register(this);
        getQuestionList();
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        super.onDestroyView();
    }

    /**
     * Asks for the questions again.
     */
    public void getQuestionList() {
        // The page may call this before the views exist, since adapter and loadingView stay null
        // until initViews.
        if (rootView == null) {
            return;
        }
        // A spinner only on an empty list, so a refresh keeps the current questions on screen
        // while it loads.
        if (adapter.getCount() == 0) {
            loadingView.showLoading();
        }
        ServiceLocator.getInstance().getLiveService().getQuestionList(liveId, new INetDataHandler<List<StatusesDTO>>() {
            @Override
            public void bizSuccess(List<StatusesDTO> questions) {
                // The reply can come after the fragment left its activity; getString and the views
                // need it attached.
                if (!isAdded()) {
                    return;
                }
                adapter.setData(questions);
                if (adapter.getCount() == 0) {
                    loadingView.renderEmpty(getString(R.string.live_question_none), -1, -1);
                } else {
                    loadingView.hide();
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                // An error view only if nothing is shown yet; a failed refresh leaves the old list
                // in place.
                if (isAdded() && adapter.getCount() == 0) {
                    loadingView.showError();
                }
                return true;
            }
        });
    }

    /**
     * Sends the text as the user's question on the live.
     */
    public void askQuestion(String text) {
        // Blank or whitespace-only text, such as two spaces, trims to empty and is refused with a
        // toast before any other check.
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            CustomToast.showToast(R.string.live_question_empty);
            return;
        }
        // Visitors get the login dialog instead of a send.
        if (UserManager.getInstance().isVisitor()) {
            FeedbackNavigator.showLoginDialog(getActivity(), false);
            return;
        }
        if (asking) {
            return;
        }
        asking = true;
        StatusesDTO question = new StatusesDTO();
        question.setTxtcontent(text.trim());
        question.setTargetId(liveId);
        question.setTargetType(StatusesDTO.STATUSES_TARGETTYPE_LIVE_QUESTION);
        question.setUserName(UserManager.getInstance().getUserNick());
        ServiceLocator.getInstance().getLiveService().askQuestion(question, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // Cleared before the isAdded check so a detached fragment still resets it.
                asking = false;
                if (!isAdded()) {
                    return;
                }
                CustomToast.showToast(R.string.live_question_success);
                if (delegate != null) {
                    delegate.askQuestionSuccess();
                }
                // Reloads so the new question shows up in the list the server returns.
                getQuestionList();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                asking = false;
                if (isAdded()) {
                    CustomToast.showToast(response.getMsg());
                }
                return true;
            }
        });
    }

    private void upvote(final StatusesDTO question) {
        // A question without an id cannot be liked, and an id already in liked is ignored.
        if (question == null || question.getId() == null || liked.contains(question.getId())) {
            return;
        }
        // Added before the call so a second tap while it is pending does nothing.
        liked.add(question.getId());
        ServiceLocator.getInstance().getLiveService().questionUpvote(question.getId(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (!isAdded()) {
                    return;
                }
                // Counts up locally instead of reloading: null becomes 1, and 4 becomes 5.
                question.setUpvote((question.getUpvote() == null ? 0 : question.getUpvote()) + 1);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // Removed so the user can try the like again.
                liked.remove(question.getId());
                if (isAdded()) {
                    CustomToast.showToast(response.getMsg());
                }
                return true;
            }
        });
    }

    /**
     * A manager deleted questions: they go from the list.
     */
    public void onEvent(DeleteStatusesEvent event) {
        // The adapter is null until initViews runs.
        if (adapter != null) {
            adapter.removeIds(event.getIdList());
        }
    }
}
