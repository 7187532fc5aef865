/*
 * Base page for each way of earning points, built in code: title, intro, balance line, status
 * line, an optional action button and a list that fills the rest of the height. Once the activity
 * is created it loads the balance from PointTaskService.detail and then calls loadItems; a
 * subclass fills the list through showItems, reports progress through showStatus or errors through
 * showFailure, and reacts to taps in onItemClick or to the button in onAction. getTaskTitle,
 * getTaskIntro and getActionText are read during onCreateView, so they must not depend on anything
 * set later.
 */
package com.valrevio.pointtask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.yt.ytdeep.client.dto.PointPageDetailDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The page of one way to earn points (PointTaskContainerActivity): what the task is, the user's
 * points balance, and where to do it: a list of things to do (loadItems, onItemClick) and/or one
 * action (getActionText, onAction).
 */
public abstract class TaskPageFragment extends Fragment {

    private TextView balanceView;
    private TextView statusView;
    private ListView listView;
    /**
     * Backed by a mutable ArrayList, since ArrayAdapter's clear and addAll throw
     * UnsupportedOperationException on a fixed-size list.
     */
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);

        addText(content, 20).setText(getTaskTitle());
        addText(content, 14).setText(getTaskIntro());
        balanceView = addText(content, 14);
        statusView = addText(content, 13);

        // A null action text means no button; the default getActionText returns null, so pages
        // that only list items get none.
        String actionText = getActionText();
        if (actionText != null) {
            Button actionButton = new Button(getActivity());
            actionButton.setText(actionText);
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAction();
                }
            });
            content.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        listView = new ListView(getActivity());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Qualified with the outer class because an unqualified call would resolve to the
                // listener's own four-argument onItemClick and not compile.
                TaskPageFragment.this.onItemClick(position);
            }
        });
        // A height of 0 with weight 1 lets the list take whatever vertical space the views above
        // it leave.
        content.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return content;
    }

    private TextView addText(LinearLayout parent, int sizeSp) {
        TextView view = new TextView(getActivity());
        view.setTextSize(sizeSp);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The balance and the items are loaded independently; their answers may come back in
        // either order.
        loadBalance();
        loadItems();
    }

    private void loadBalance() {
        PointTaskService service = BeanManager.getBean(PointTaskService.class);
        service.detail(new INetDataHandler<PointPageDetailDTO>() {
            @Override
            public void bizSuccess(PointPageDetailDTO detail) {
                // A null detail leaves the balance line empty; a null balance shows 0.
                if (getActivity() != null && detail != null) {
                    balanceView.setText("积分余额：" + (detail.getBalance() == null ? 0 : detail.getBalance()));
                }
            }

            @Override
            public boolean bizFail(RPCResult<PointPageDetailDTO> result, NetResponse<PointPageDetailDTO> response) {
                // A failed balance load changes nothing on screen.
                return true;
            }
        });
    }

    /**
     * The things to do, by name; an empty list says there is nothing to do now.
     */
    protected void showItems(List<String> names) {
        // Nothing is shown once the fragment has left its activity; subclass state filled before
        // this call stays as it is.
        if (getActivity() == null) {
            return;
        }
        adapter.clear();
        adapter.addAll(names);
        // An empty list shows the page's empty text; otherwise the status line is cleared, which
        // also removes the loading text.
        statusView.setText(names.isEmpty() ? getEmptyText() : "");
    }

    protected void showFailure(String message) {
        if (getActivity() != null) {
            statusView.setText(message);
        }
    }

    protected void showStatus(String text) {
        if (getActivity() != null) {
            statusView.setText(text);
        }
    }

    protected abstract String getTaskTitle();

    protected abstract String getTaskIntro();

    protected String getEmptyText() {
        return "暂无可做的任务";
    }

    /**
     * Loads the things to do; the page shows them through showItems (or showFailure).
     */
    protected void loadItems() {
    }

    /**
     * Pages without list items keep this no-op.
     */
    protected void onItemClick(int position) {
    }

    /**
     * The text of the page's one action; null for none.
     */
    protected String getActionText() {
        return null;
    }

    protected void onAction() {
    }
}
