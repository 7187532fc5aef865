/*
 * Shows notices from NoticeService in a ListView backed by the notices list, with loading and
 * lastPage guarding requests. Without a group, a single request for all notices fills the list and
 * ends loading. With a group, the first request asks for PAGE_SIZE notices and each later one
 * passes the id of the oldest notice held. A further page is requested whenever the list is
 * scrolled so that its last row is visible. After each successful group load, the newest notice is
 * recorded through NoticeManager as seen. A tap opens NoticeDetailActivity with the notice's id
 * and title.
 */
package com.valrevio.zzm.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.yt.ytdeep.client.dto.NoticeDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.sdk.service.NoticeService;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.NoticeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Notices of the message centre, newest first: those of a group, a page at a time as the list is
 * scrolled to its end, or (no group) all of them. A tap opens the notice (NoticeDetailActivity).
 */
public class NoticeListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Argument keys; newInstance stores the user and group ids only when they are non-null, so a
     * missing key means null.
     */
    static final String ARG_USER_ID = "userId";
    static final String ARG_GROUP_ID = "groupId";
    static final String ARG_TITLE = "title";
    /**
     * Notices asked for per group request; a shorter answer marks the end.
     */
    static final int PAGE_SIZE = 20;

    private Long userId;
    private Long groupId;
    private String title;
    private ListView listView;
    private TextView emptyView;
    private final List<NoticeDTO> notices = new ArrayList<NoticeDTO>();
    private final NoticeAdapter adapter = new NoticeAdapter();
    /**
     * loading blocks a second request while one is out; lastPage stops all further requests.
     */
    private boolean loading;
    private boolean lastPage;

    public static NoticeListFragment newInstance(Long userId, Long groupId, String title) {
        NoticeListFragment fragment = new NoticeListFragment();
        Bundle args = new Bundle();
        if (userId != null) {
            args.putLong(ARG_USER_ID, userId);
        }
        if (groupId != null) {
            args.putLong(ARG_GROUP_ID, groupId);
        }
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // containsKey tells a missing id from a stored one, since getLong would give 0 for a
        // missing key.
        userId = args.containsKey(ARG_USER_ID) ? args.getLong(ARG_USER_ID) : null;
        groupId = args.containsKey(ARG_GROUP_ID) ? args.getLong(ARG_GROUP_ID) : null;
        title = args.getString(ARG_TITLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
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
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // onScroll fires often, but this holds only once the last row is visible, e.g. 15
                // + 6 >= 20. totalCount > 0 keeps an empty list from asking; initData makes the
                // first request.
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount) {
                    loadMore();
                }
            }
        });
    }

    @Override
    protected void initData() {
        showTitle();
        emptyView.setText("加载中");
        loadMore();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showTitle();
        }
    }

    private void showTitle() {
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), TextUtils.isEmpty(title) ? "消息" : title);
        }
    }

    private void loadMore() {
        // Repeated scroll events while a request is out, or after the end, return here without
        // asking again.
        if (loading || lastPage) {
            return;
        }
        loading = true;
        NoticeService service = (NoticeService) BeanManager.getBean(NoticeService.class);
        INetDataHandler<List<NoticeDTO>> handler = new INetDataHandler<List<NoticeDTO>>() {
            @Override
            public void bizSuccess(List<NoticeDTO> list) {
                // loading is cleared before the isAdded check, so a reply arriving after detach
                // still lets later requests through.
                loading = false;
                if (!isAdded()) {
                    return;
                }
                // all notices come in one answer; a group's come a page at a time
                if (list == null || groupId == null || list.size() < PAGE_SIZE) {
                    // E.g. a group answer of 13 notices is fewer than 20 and ends paging, while
                    // exactly 20 asks for another page, which may come back empty.
                    lastPage = true;
                }
                if (list != null) {
                    // Pages are appended in order, so the list stays newest first.
                    notices.addAll(list);
                }
                if (!notices.isEmpty() && groupId != null) {
                    // The first notice is the newest; markRead stores it only if it is larger than
                    // the id already stored, so calling it again after each page changes nothing.
                    NoticeManager.getInstance().markRead(userId, groupId, notices.get(0).getId());
                }
                emptyView.setText("暂无消息");
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean bizFail(RPCResult<List<NoticeDTO>> result, NetResponse<List<NoticeDTO>> response) {
                loading = false;
                // A failure after rows are shown leaves them as they are. With loading cleared,
                // the next scroll to the end asks again.
                if (isAdded() && notices.isEmpty()) {
                    emptyView.setText(TextUtils.isEmpty(result.getMsg()) ? "加载失败" : result.getMsg());
                }
                return true;
            }
        };
        if (groupId == null) {
            service.list(handler);
        } else {
            // The cursor is the oldest notice held, or null for the first page.
            Long lastNoticeId = notices.isEmpty() ? null : notices.get(notices.size() - 1).getId();
            service.list(groupId, PAGE_SIZE, lastNoticeId, handler);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeDTO notice = notices.get(position);
        Intent intent = new Intent(getActivity(), NoticeDetailActivity.class);
        // A notice without an id is opened with 0.
        intent.putExtra("id", notice.getId() == null ? 0L : notice.getId().longValue());
        intent.putExtra("title", notice.getTitle());
        startActivity(intent);
    }

    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return notices.size();
        }

        @Override
        public NoticeDTO getItem(int position) {
            return notices.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = notices.get(position).getId();
            // A notice without an id falls back to its position.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled row is reused; a new one is inflated only when none is given.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice, parent, false);
            }
            NoticeDTO notice = getItem(position);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            titleView.setText(notice.getTitle());
            // A missing creation time shows as empty text, so a recycled row does not keep the
            // previous notice's time.
            time.setText(notice.getGmtCreate() == null ? "" : DateUtil.dateObj2DateStr(notice.getGmtCreate(), "yyyy-MM-dd HH:mm"));
            return view;
        }
    }
}
