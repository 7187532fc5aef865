/*
 * Turns each DataItem of the list into a ranking_item row, reading the chart entry out of
 * RankingVo items. The tabIndex fixed at construction picks, through count(), which of three
 * counts the value column shows. getView reuses convertView and fills all three texts on every
 * call, so a recycled row shows only the current item's values.
 */
package com.valrevio.kdtk.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.vo.DataItem;
import com.valrevio.kdtk.vo.RankingVo;

import java.util.List;

/**
 * The rows of a ranking chart (TabPagerView, type 2): place, user and the count the chart ranks
 * by, which the tab decides (0 right answers in all, 1 today's, 2 the longest run). The signed-in
 * user's row stands out.
 */
public class RankingAdapter extends BaseAdapter {

    private final List<DataItem> dataList;
    private final int tabIndex;

    public RankingAdapter(List<DataItem> dataList, int tabIndex) {
        this.dataList = dataList;
        this.tabIndex = tabIndex;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public DataItem getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ranking_item, parent, false);
        }
        TextView rank = (TextView) view.findViewById(R.id.tv_rank);
        TextView name = (TextView) view.findViewById(R.id.tv_name);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        DataItem item = getItem(position);
        // Items that are not RankingVo, or carry no chart entry, get a blank row rather than an
        // exception.
        ChartsDTO charts = item instanceof RankingVo ? ((RankingVo) item).getCharts() : null;
        if (charts == null) {
            rank.setText("");
            name.setText("");
            value.setText("");
            return view;
        }
        // The server's rank is used when present; otherwise the place is the one-based list
        // position, so position 0 shows "1".
        rank.setText(String.valueOf(charts.getRank() == null ? position + 1 : charts.getRank()));
        name.setText(charts.getUserName());
        value.setText(String.valueOf(count(charts)));
        Long me = UserManager.getInstance().getUserId();
        // Long.equals is false for a null chart user id, and a null signed-in id is checked first,
        // so a missing id on either side never highlights. The colour is set for both outcomes, so
        // a recycled row never keeps another row's highlight.
        boolean mine = me != null && me.equals(charts.getUserId());
        name.setTextColor(mine ? 0xFF2CB6F7 : 0xFF433005);
        return view;
    }

    /**
     * Any tabIndex other than 0 or 1 falls to the run count, so 2 and any larger value behave
     * alike. A null count reads as 0.
     */
    private int count(ChartsDTO charts) {
        Integer count;
        if (tabIndex == 0) {
            count = charts.getTotalRightNum();
        } else if (tabIndex == 1) {
            count = charts.getTodayRightNum();
        } else {
            count = charts.getContinueRightNum();
        }
        return count == null ? 0 : count;
    }
}
