/*
 * Shows a grid of learning tools whose first cell is always a fixed word-study entry, placed in
 * front of the supplied banner list. Clicking cell 0 opens word study and records a tracking
 * event. Any other cell opens its banner entry through the banner navigator.
 */
package com.valrevio.book.myshelf.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.yt.ytdeep.client.dto.BannerDTO;
import com.valrevio.book.R;
import com.valrevio.kdtk.EventTracker;
import com.valrevio.kdtk.view.BaseLinearView;
import com.valrevio.mediator.ContentNavigator;
import com.valrevio.zzm.navigation.BannerNavigator;
import com.valrevio.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习页面工具栏
 */
public class LearningToolsView extends BaseLinearView {

    private NoScrollGridView toolsGrid;
    private LearningToolsAdapter toolsAdapter;

    public LearningToolsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LearningToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearningToolsView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_learning_tools, this, true);

        toolsGrid = (NoScrollGridView) findViewById(R.id.gv_tools);
        toolsAdapter = new LearningToolsAdapter(context);
        toolsGrid.setAdapter(toolsAdapter);
        toolsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 第一项固定为背单词
                if (position == 0) {
                    ContentNavigator.startWordStudy(context, null, 1L, null, 0, "4.22.learntab");
                    EventTracker.getInstance().trackEvent(393, (Long) null, (String) null);
                } else {
                    // The position maps straight onto the adapter's list, which holds the fixed
                    // entry at index 0, so no offset is needed.
                    BannerNavigator.open(context, toolsAdapter.getTool(position), 1);
                }
            }
        });
    }

    public void setTools(List<BannerDTO> tools) {
        BannerDTO fixedTool = new BannerDTO();
        // Only the name is set, because a click on position 0 never reads this object.
        fixedTool.setName("背单词");
        if (tools == null) {
            tools = new ArrayList();
        }
        // Inserted into the caller's own list, which shifts its items up by one; a null argument
        // is replaced by a new list first, so the grid still shows the fixed entry.
        tools.add(0, fixedTool);
        toolsAdapter.setData(tools);
    }

}
