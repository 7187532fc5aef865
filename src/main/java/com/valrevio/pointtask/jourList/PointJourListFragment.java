/*
 * Shows the user's points journal as one text row per entry. onCreateView builds the title, status
 * line and list; onActivityCreated requests the entries from PointTaskService.jourList, and render
 * turns each one into a row through rowText, which is static and needs no fragment. A callback
 * that arrives after the fragment has left its activity changes nothing.
 */
package com.valrevio.pointtask.jourList;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.pointtask.PointTaskService;
import com.yt.ytdeep.client.dto.AccountJourDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The journal of the user's points: each entry with its time, what it was for and the points in
 * (+) or out (-).
 */
public class PointJourListFragment extends Fragment {

    private TextView statusView;
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(getActivity());
        titleView.setText("积分明细");
        titleView.setTextSize(20);
        content.addView(titleView);
        statusView = new TextView(getActivity());
        content.addView(statusView);

        ListView listView = new ListView(getActivity());
        // Backed by a mutable ArrayList, since clear and addAll in render throw
        // UnsupportedOperationException on a fixed-size list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list fill the space under the title and status
        // line.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after onCreateView has built statusView; render or the failure message
        // replaces it.
        statusView.setText("加载中…");
        PointTaskService service = BeanManager.getBean(PointTaskService.class);
        service.jourList(new INetDataHandler<List<AccountJourDTO>>() {
            @Override
            public void bizSuccess(List<AccountJourDTO> entries) {
                if (getActivity() != null) {
                    render(entries);
                }
            }

            @Override
            public boolean bizFail(RPCResult<List<AccountJourDTO>> result, NetResponse<List<AccountJourDTO>> response) {
                if (getActivity() != null) {
                    statusView.setText(result.getMsg());
                }
                return true;
            }
        });
    }

    void render(List<AccountJourDTO> entries) {
        // Cleared first so a second render replaces the rows instead of adding to them.
        adapter.clear();
        List<String> rows = new ArrayList<String>();
        // A null list is treated like an empty one and shows the no-entries text.
        if (entries != null) {
            for (AccountJourDTO entry : entries) {
                rows.add(rowText(entry));
            }
        }
        adapter.addAll(rows);
        statusView.setText(rows.isEmpty() ? "暂无明细" : "");
    }

    /**
     * "2018-05-02 10:30  签到  +5".
     */
    static String rowText(AccountJourDTO entry) {
        StringBuilder row = new StringBuilder();
        // Each missing part is left out together with its two-space separator, so an entry without
        // time or remark becomes just the amount, e.g. "+5".
        if (entry.getGmtCreate() != null) {
            row.append(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(entry.getGmtCreate())).append("  ");
        }
        if (entry.getRemark() != null) {
            row.append(entry.getRemark()).append("  ");
        }
        long amount = entry.getAmount() == null ? 0 : entry.getAmount();
        // Only gains get an explicit plus; a loss keeps the minus of the number, and zero or a
        // null amount shows as "0": 5 gives "+5", -20 gives "-20".
        row.append(amount > 0 ? "+" : "").append(amount);
        return row.toString();
    }
}
