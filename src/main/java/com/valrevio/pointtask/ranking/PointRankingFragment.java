/*
 * Shows this week's ranking by points: the user's own line above the list, then one row per ranked
 * user. onActivityCreated requests the ranking from PointTaskService.rank, and render writes both
 * the user's item and the list through rowText, so they share one format. A callback that arrives
 * after the fragment has left its activity changes nothing.
 */
package com.valrevio.pointtask.ranking;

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
import com.yt.ytdeep.client.dto.PointTaskRankDTO;
import com.yt.ytdeep.client.dto.PointTaskRankItemDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * This week's ranking by points: the user's own place on top, then the ranked users in order.
 */
public class PointRankingFragment extends Fragment {

    private TextView mineView;
    private TextView statusView;
    /**
     * Backed by a mutable ArrayList, since clear and addAll in render throw
     * UnsupportedOperationException on a fixed-size list.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        TextView titleView = new TextView(getActivity());
        titleView.setText("本周积分排行");
        titleView.setTextSize(20);
        content.addView(titleView);
        mineView = new TextView(getActivity());
        mineView.setTextSize(15);
        content.addView(mineView);
        statusView = new TextView(getActivity());
        content.addView(statusView);

        ListView listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        // A height of 0 with weight 1 lets the list fill the space under the own-place and status
        // lines.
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
        service.rank(new INetDataHandler<PointTaskRankDTO>() {
            @Override
            public void bizSuccess(PointTaskRankDTO rank) {
                if (getActivity() != null) {
                    render(rank);
                }
            }

            @Override
            public boolean bizFail(RPCResult<PointTaskRankDTO> result, NetResponse<PointTaskRankDTO> response) {
                if (getActivity() != null) {
                    statusView.setText(result.getMsg());
                }
                return true;
            }
        });
    }

    void render(PointTaskRankDTO rank) {
        // Cleared before the null check, so a null answer empties the list and the status line but
        // leaves mineView as it was.
        adapter.clear();
        if (rank == null) {
            statusView.setText("");
            return;
        }
        PointTaskRankItemDTO mine = rank.getCurrentUserItem();
        // Without an item of the user's own, the line says the user has no place this week.
        mineView.setText(mine == null ? "我：本周暂无排名" : "我：" + rowText(mine));
        List<String> rows = new ArrayList<String>();
        // A null item list is treated like an empty one and shows the no-ranking text.
        if (rank.getItems() != null) {
            for (PointTaskRankItemDTO item : rank.getItems()) {
                rows.add(rowText(item));
            }
        }
        adapter.addAll(rows);
        statusView.setText(rows.isEmpty() ? "暂无排行" : "");
    }

    /**
     * "第3名  小明  120积分", with the item's rank text in place of the place when it has one.
     */
    static String rowText(PointTaskRankItemDTO item) {
        StringBuilder row = new StringBuilder();
        // The rank text wins when it is non-empty; otherwise the index is used. Example: empty
        // rank text, index 3, null nick and amount 120 give "第3名  120积分". With neither rank text
        // nor index, the row begins with the separator.
        if (item.getRankText() != null && item.getRankText().length() > 0) {
            row.append(item.getRankText());
        } else if (item.getIndex() != null) {
            row.append("第").append(item.getIndex()).append("名");
        }
        // A null nick is left out together with its separator.
        if (item.getNick() != null) {
            row.append("  ").append(item.getNick());
        }
        // A null amount shows as 0 points.
        row.append("  ").append(item.getAmount() == null ? 0 : item.getAmount()).append("积分");
        return row.toString();
    }
}
