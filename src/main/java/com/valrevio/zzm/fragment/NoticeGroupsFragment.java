/*
 * Lists the notice groups from NoticeService.groups in a ListView backed by the shared groups
 * list. GroupAdapter asks NoticeManager, per user and group, whether each group's newest notice is
 * newer than the last one seen, and shows a mark if so. A tap records that newest notice as seen
 * and asks the host NoticeActivity to show that group's notices. When this page is shown again the
 * rows are redrawn, so the mark of a visited group disappears. The empty view carries the loading,
 * empty or failure text while the list has no rows.
 */
package com.valrevio.zzm.fragment;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralriro.tool.DateUtil;
import com.yt.ytdeep.client.dto.NoticeGroupDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.TitleBars;
import com.valrevio.kdtk.sdk.service.NoticeService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;
import com.valrevio.zzm.activity.NoticeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of the message centre: the groups of notices, each with its newest notice and a
 * mark when it holds news for the user. A tap opens the group's notices (NoticeActivity.addFragment).
 */
public class NoticeGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView emptyView;
    /**
     * Backs both the adapter and onItemClick, so a position from the list indexes straight into
     * it; it is changed only in the load callback.
     */
    private final List<NoticeGroupDTO> groups = new ArrayList<NoticeGroupDTO>();
    private final GroupAdapter adapter = new GroupAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.list_view);
        emptyView = (TextView) rootView.findViewById(R.id.tv_empty);
        listView.setAdapter(adapter);
        // The ListView shows emptyView whenever the adapter has no rows, so the texts set in
        // loadGroups are what an empty page shows.
        listView.setEmptyView(emptyView);
    }

    @Override
    protected void bindActions() {
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initData() {
        loadGroups();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // back from a group: its news are seen now
            showTitle();
            // Redrawing makes getView ask hasNew again, which now compares against the id markRead
            // stored when the group was tapped.
            adapter.notifyDataSetChanged();
        }
    }

    private void showTitle() {
        if (getActivity() != null) {
            TitleBars.setTitle(getActivity(), "消息中心");
        }
    }

    private void loadGroups() {
        showTitle();
        emptyView.setText("加载中");
        NoticeService service = (NoticeService) BeanManager.getBean(NoticeService.class);
        service.groups(new INetDataHandler<List<NoticeGroupDTO>>() {
            @Override
            public void bizSuccess(List<NoticeGroupDTO> list) {
                // The answer can arrive after the fragment has left its activity; then the views
                // are not touched.
                if (!isAdded()) {
                    return;
                }
                // Clearing first makes a reload replace the groups rather than append to them; a
                // null answer leaves the list empty.
                groups.clear();
                if (list != null) {
                    groups.addAll(list);
                }
                emptyView.setText("暂无消息");
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean bizFail(RPCResult<List<NoticeGroupDTO>> result, NetResponse<List<NoticeGroupDTO>> response) {
                if (isAdded()) {
                    // The server's message is shown when it has one, otherwise the fallback text;
                    // the method returns true.
                    emptyView.setText(TextUtils.isEmpty(result.getMsg()) ? "加载失败" : result.getMsg());
                }
                return true;
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NoticeGroupDTO group = groups.get(position);
        FragmentActivity activity = getActivity();
        // The tap does nothing unless the host is NoticeActivity and the group has an id.
        if (activity instanceof NoticeActivity && group.getId() != null) {
            Long userId = UserManager.getInstance().getUserId();
            // markRead keeps only a larger id: with 40 stored and lastNoticeId 42 it stores 42,
            // and hasNew(user, group, 42) then gives false.
            NoticeManager.getInstance().markRead(userId, group.getId(), group.getLastNoticeId());
            ((NoticeActivity) activity).addFragment("notices_" + group.getId(), userId, group.getName(), group.getId());
        }
    }

    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public NoticeGroupDTO getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            Long id = groups.get(position).getId();
            // A group without an id falls back to its position, e.g. 3 for the fourth row.
            return id == null ? position : id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A recycled row is reused; a new one is inflated only when none is given.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notice_group, parent, false);
            }
            NoticeGroupDTO group = getItem(position);
            TextView name = (TextView) view.findViewById(R.id.tv_name);
            TextView last = (TextView) view.findViewById(R.id.tv_last);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            View newMark = view.findViewById(R.id.v_new);
            name.setText(group.getName());
            // Missing title or time become empty text, so a recycled row never keeps the previous
            // group's values.
            last.setText(group.getLastTitle() == null ? "" : group.getLastTitle());
            time.setText(group.getLastTime() == null ? "" : DateUtil.dateObj2DateStr(group.getLastTime(), "MM-dd HH:mm"));
            // hasNew is false when the group has no lastNoticeId.
            boolean hasNew = NoticeManager.getInstance().hasNew(UserManager.getInstance().getUserId(), group.getId(),
                    group.getLastNoticeId());
            newMark.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            return view;
        }
    }
}
