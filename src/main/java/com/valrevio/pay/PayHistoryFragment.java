/*
 * Builds its layout in code: a list of entries with a centred text over it that appears only when
 * there are no entries or loading failed. Once the view exists it loads through a PayDataModel
 * (the one set beforehand, or a new one) and refills the adapter from the listener. Each row shows
 * the remark, the creation time and the signed amount in yuan, green for money in and red for
 * money out.
 */
package com.valrevio.pay;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.DensityUtil;
import com.valrevio.kdtk.util.UiUtils;
import com.yt.ytdeep.client.dto.AccountJourDTO;

import java.util.List;

/**
 * The user's account entries (交易明细): what each was, when, and the amount in or out.
 */
public class PayHistoryFragment extends Fragment {

    /**
     * Set this before onViewCreated to share a model with the caller; otherwise onViewCreated
     * creates one.
     */
    private PayDataModel payDataModel;
    private JourAdapter adapter;
    private TextView emptyView;

    public void setPayDataModel(PayDataModel payDataModel) {
        this.payDataModel = payDataModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout page = new FrameLayout(context);
        ListView listView = new ListView(context);
        adapter = new JourAdapter();
        listView.setAdapter(adapter);
        page.addView(listView);
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("暂无交易记录");
        emptyView.setVisibility(View.GONE);
        // Added after the list, so in the FrameLayout it draws on top of it.
        page.addView(emptyView);
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (payDataModel == null) {
            payDataModel = new PayDataModel();
        }
        // Loading runs on every onViewCreated, so returning to the page after its view was
        // destroyed reloads the entries.
        payDataModel.load(new PayDataModel.Listener() {
            @Override
            public void onLoaded(List<AccountJourDTO> entries) {
                // The answer can arrive after the fragment has left its activity; in that case the
                // views are left alone.
                if (!isAdded()) {
                    return;
                }
                // Clearing first makes a reload replace the rows instead of appending to them.
                adapter.clear();
                adapter.appendItems(entries);
                emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String message) {
                if (isAdded()) {
                    // A fixed failure text replaces the empty text, and rows already in the list
                    // stay.
                    emptyView.setText("加载失败");
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private class JourAdapter extends BaseItemAdapter<AccountJourDTO> {

        @Override
        protected View createItemView(Context context) {
            // 12dp of padding, converted to pixels for the screen density.
            int pad = DensityUtil.dp2px(context.getResources(), 12);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            // AbsListView.LayoutParams are used because the row is a direct child of the ListView.
            row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView remark = new TextView(context);
            remark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            remark.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            TextView time = new TextView(context);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            time.setTextColor(Color.rgb(0x99, 0x99, 0x99));
            texts.addView(remark);
            texts.addView(time);
            // Width 0 with weight 1 gives the texts all the width the amount leaves, which pushes
            // the amount to the right edge.
            row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            TextView amount = new TextView(context);
            amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.addView(amount);
            return row;
        }

        @Override
        protected void bindItemView(int position, View view) {
            // The casts below depend on the tree built in createItemView: child 0 holds remark
            // then time, and child 1 is the amount. Reordering those views breaks binding.
            AccountJourDTO entry = getItem(position);
            LinearLayout row = (LinearLayout) view;
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            ((TextView) texts.getChildAt(0)).setText(entry.getRemark());
            ((TextView) texts.getChildAt(1)).setText(entry.getGmtCreate() == null ? ""
                    : DateFormat.format("yyyy-MM-dd HH:mm", entry.getGmtCreate()));
            // A null amount counts as zero and shows as money in, with "+" in green. For example,
            // -1250 fen shows "-" followed by fen2Yuan(1250), in red.
            long amount = entry.getAmount() == null ? 0 : entry.getAmount();
            TextView amountText = (TextView) row.getChildAt(1);
            amountText.setText((amount >= 0 ? "+" : "-") + UiUtils.fen2Yuan(Math.abs(amount)));
            amountText.setTextColor(amount >= 0 ? Color.rgb(0x2e, 0xb8, 0x72) : Color.rgb(0xf2, 0x5d, 0x5d));
        }
    }
}
