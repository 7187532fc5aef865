/*
 * Lists a live's discussion posts and keeps the list current while the fragment is resumed.
 * loadFirst fills the adapter with the first page. onResume starts a poll chain: poll runs
 * loadNewer, whose answer, success or failure, goes to schedulePoll, which queues the next poll
 * only while polling is set and the fragment is added. Both a poll answer and a publishComment
 * answer go through addNewer, which appends, forwards the new posts to the delegate and either
 * scrolls or raises the unread count that hideNewMessageTip clears. The EventBus registration
 * lasts from initData to onDestroyView.
 */
package com.valrevio.zzm.live.fragment;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

/**
 * The discussion tab of a live's page: the live's posts, oldest first, the newest at the bottom.
 * While the tab is shown the posts newer than the last one shown are asked for every POLL_INTERVAL_MS
 * (LiveService.pollingComments); new ones are added at the bottom (and handed to the page, which
 * lets them fly over the stream). When the list is not at its bottom, a tip says how many new posts
 * came; viewNewMessage goes down to them. Posts a manager deleted (DeleteStatusesEvent) go away.
 * Arguments: the page's extras ("liveId").
 */
public class LiveDiscussFragment extends BaseFragment {

    /**
     * Posts asked per request, both for the first page and for each poll.
     */
    static final int PAGE_SIZE = 30;
    /**
     * The delay is counted from each poll's answer, not from when the previous request went out.
     */
    static final long POLL_INTERVAL_MS = 5000;

    /**
     * What the live's page hears from the discussion.
     */
    public interface DiscussListener {
        /** New posts came (from others or this user). */
        void receiveNewMessages(List<StatusesDTO> liveStatusesDTOList);

        /** The user's post was taken. */
        void publishDiscussSuccess();

        /** The user's like of the live was taken. */
        void upvoteSuccess();
    }

    /**
     * Set by the pager adapter each time it instantiates this page; may be null, and each use
     * checks it.
     */
    private DiscussListener delegate;
    private ListView listView;
    private TextView newMessageTip;
    private LoadingDataTipsView loadingView;
    private LiveDiscussAdapter adapter;

    private long liveId;
    /**
     * Posts added while the reader was above the bottom since the tip was last hidden.
     */
    private int unreadCount;
    /**
     * True between onResume and onPause; schedulePoll reads it so an answer arriving after a pause
     * does not restart the chain.
     */
    private boolean polling;
    /**
     * Set while a publish request is pending; a second publishComment call is dropped until the
     * answer arrives.
     */
    private boolean publishing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * One Runnable instance, so removeCallbacks(poll) can find and drop a queued poll.
     */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            loadNewer();
        }
    };

    public void setDelegate(DiscussListener delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_live_discuss;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv_discuss);
        newMessageTip = (TextView) rootView.findViewById(R.id.tv_new_message);
        loadingView = (LoadingDataTipsView) rootView.findViewById(R.id.view_loading);
        adapter = new LiveDiscussAdapter(getActivity(), LiveDiscussAdapter.TYPE_DISCUSS);
        listView.setAdapter(adapter);
        // The tip stays hidden until addNewer counts posts that arrived while the reader was
        // scrolled up.
        newMessageTip.setVisibility(View.GONE);
    }

    @Override
    protected void bindActions() {
        newMessageTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewNewMessage();
            }
        });
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the loading or error view asks for the first page again.
                loadFirst();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True once the last row is on screen, so scrolling to the bottom clears the
                // unread count; with an empty list, 0 + 0 >= 0 also holds.
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    hideNewMessageTip();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Missing arguments or a missing key give liveId 0, which is then sent as is.
        liveId = getArguments() == null ? 0L : getArguments().getLong("liveId", 0L);
        EventBus.register(this);
        loadFirst();
    }

    @Override
    public void onResume() {
        super.onResume();
        polling = true;
        // Removing first keeps a repeated onResume from queuing two poll chains.
        handler.removeCallbacks(poll);
        // The first poll comes one interval after resuming, not at once.
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    @Override
    public void onPause() {
        super.onPause();
        polling = false;
        // A request already sent still answers, but schedulePoll will not queue another because
        // polling is now false.
        handler.removeCallbacks(poll);
    }

    @Override
    public void onDestroyView() {
        EventBus.unregister(this);
        // A null token clears every queued callback, the poll included; later network answers are
        // guarded by isAdded.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    // ---- what the page calls ----

    /**
     * The live's teacher and host, whose posts are marked.
     */
    public void setLiveIds(Long teacherId, Long emceeId) {
        // Before initViews the adapter is null and the ids are dropped, not kept for later.
        if (adapter != null) {
            adapter.setLiveIds(teacherId, emceeId);
        }
    }

    /**
     * Goes down to the newest post.
     */
    public void viewNewMessage() {
        if (adapter != null && adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
        hideNewMessageTip();
    }

    /**
     * Sends the text as the user's post on the live.
     */
    public void publishComment(String text) {
        // Null or whitespace-only text, such as "  ", trims to empty and is refused with a toast.
        if (TextUtils.isEmpty(text == null ? null : text.trim())) {
            CustomToast.showToast(R.string.live_discuss_empty);
            return;
        }
        // Visitors get the login dialog and nothing is sent.
        if (UserManager.getInstance().isVisitor()) {
            FeedbackNavigator.showLoginDialog(getActivity(), false);
            return;
        }
        if (publishing) {
            return;
        }
        publishing = true;
        StatusesDTO post = new StatusesDTO();
        post.setTxtcontent(text.trim());
        post.setTargetId(liveId);
        post.setTargetType(StatusesDTO.STATUSES_TARGETTYPE_LIVE_STATUSES);
        post.setUserName(UserManager.getInstance().getUserNick());
        // lastId tells the server the newest post shown; the answer list is appended through
        // addNewer.
        ServiceLocator.getInstance().getLiveService().publishComment(post, lastId(),
                new INetDataHandler<List<StatusesDTO>>() {
                    @Override
                    public void bizSuccess(List<StatusesDTO> newer) {
                        // Cleared before the isAdded check, so the flag resets even when the view
                        // is gone.
                        publishing = false;
                        if (!isAdded()) {
                            return;
                        }
                        // ownPost is true, so the list goes to the bottom whatever the reader's
                        // scroll position.
                        addNewer(newer, true);
                        if (delegate != null) {
                            delegate.publishDiscussSuccess();
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                        publishing = false;
                        if (isAdded()) {
                            CustomToast.showToast(response.getMsg());
                        }
                        return true;
                    }
                });
    }

    /**
     * Likes the live.
     */
    public void upvote() {
        ServiceLocator.getInstance().getLiveService().liveUpvote(liveId, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                if (isAdded() && delegate != null) {
                    delegate.upvoteSuccess();
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                if (isAdded()) {
                    CustomToast.showToast(response.getMsg());
                }
                return true;
            }
        });
    }

    /**
     * A manager deleted posts: they go from the list.
     */
    public void onEvent(DeleteStatusesEvent event) {
        if (adapter != null) {
            // getIdList leaves out non-numeric parts; if nothing remains, the empty state shows.
            adapter.removeIds(event.getIdList());
            if (adapter.getCount() == 0) {
                showEmpty();
            }
        }
    }

    // ---- loading ----

    private Long lastId() {
        // Null when nothing is shown, so the first poll after an empty load sends no id.
        int count = adapter == null ? 0 : adapter.getCount();
        // With posts of ids 5, 9 and 12 shown, this gives 12.
        return count == 0 ? null : adapter.getItem(count - 1).getId();
    }

    private void loadFirst() {
        // The spinner is replaced by the data, the empty state or the error view.
        loadingView.showLoading();
        ServiceLocator.getInstance().getLiveService().getComments(null, null, liveId, PAGE_SIZE, 1,
                new INetDataHandler<List<StatusesDTO>>() {
                    @Override
                    public void bizSuccess(List<StatusesDTO> posts) {
                        if (!isAdded()) {
                            return;
                        }
                        // setData replaces the list, so a retry drops whatever was shown before.
                        adapter.setData(posts);
                        if (adapter.getCount() == 0) {
                            showEmpty();
                        } else {
                            loadingView.hide();
                            // Jumps to the newest post, which is at the bottom.
                            listView.setSelection(adapter.getCount() - 1);
                        }
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                        // The error view shows only when nothing is listed; a failed reload over
                        // existing posts is silent.
                        if (isAdded() && adapter.getCount() == 0) {
                            loadingView.showError();
                        }
                        return true;
                    }
                });
    }

    private void loadNewer() {
        // lastId is read when the request is sent, not when it answers.
        ServiceLocator.getInstance().getLiveService().pollingComments(lastId(), null, liveId, PAGE_SIZE, 0,
                new INetDataHandler<List<StatusesDTO>>() {
                    @Override
                    public void bizSuccess(List<StatusesDTO> newer) {
                        if (isAdded()) {
                            addNewer(newer, false);
                        }
                        // Reschedules even when detached; schedulePoll itself checks isAdded.
                        schedulePoll();
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<StatusesDTO>> result, NetResponse<List<StatusesDTO>> response) {
                        // A failed poll also reschedules, so one error does not end the polling.
                        schedulePoll();
                        return true;
                    }
                });
    }

    private void schedulePoll() {
        // Removing before posting keeps at most one poll queued.
        handler.removeCallbacks(poll);
        if (polling && isAdded()) {
            handler.postDelayed(poll, POLL_INTERVAL_MS);
        }
    }

    /**
     * Adds the posts not shown yet at the bottom; ownPost when the user's own post brought them
     * (the list then goes down to it).
     */
    private void addNewer(List<StatusesDTO> newer, boolean ownPost) {
        if (newer == null || newer.isEmpty()) {
            return;
        }
        int before = adapter.getCount();
        // Measured before appending; an empty list counts as at the bottom. With 10 rows, a last
        // visible index of 9 is the bottom and 6 is not.
        boolean atBottom = before == 0 || listView.getLastVisiblePosition() >= before - 1;
        adapter.appendItems(newer);
        // Counted from the adapter's size, so it may be less than newer.size() when appendItems
        // adds fewer; with nothing added, nothing else happens.
        int added = adapter.getCount() - before;
        if (added <= 0) {
            return;
        }
        // The first posts after an empty state hide the empty view.
        loadingView.hide();
        // subList is a view over the adapter's list, so it is copied before being handed to the
        // delegate.
        List<StatusesDTO> fresh = new ArrayList<StatusesDTO>(adapter.getItems().subList(before, adapter.getCount()));
        if (delegate != null) {
            delegate.receiveNewMessages(fresh);
        }
        // The reader's own post, or a reader already at the bottom, follows the new posts;
        // otherwise the count grows, e.g. a tip showing 3 becomes 5 when 2 more arrive.
        if (ownPost || atBottom) {
            viewNewMessage();
        } else {
            unreadCount += added;
            newMessageTip.setText(getString(R.string.live_new_message_count, unreadCount));
            newMessageTip.setVisibility(View.VISIBLE);
        }
    }

    private void hideNewMessageTip() {
        // Resetting the count makes the next tip count only posts that arrive after this.
        unreadCount = 0;
        // Null before initViews; viewNewMessage is public and can be reached then.
        if (newMessageTip != null) {
            newMessageTip.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        loadingView.renderEmpty(getString(R.string.live_discuss_none), -1, -1);
    }
}
