/*
 * A grid whose column count comes from GridColumnCalculator. The calculator gets a per-line item
 * count from the XML attribute, 5 if the attribute is absent, and always 5 on tablets. Its result
 * replaces defaultItemEachLine, so getDefaultItemEachLine reports the column count actually set.
 * Items reach the grid through the adapter passed to setKDTKListAdapter, which render then feeds.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.grid.GridColumnCalculator;
import com.valrevio.kdtk.ui.CalHeightGridView;
import com.valrevio.kdtk.ui.adapter.BaseItemAdapter;
import com.valrevio.kdtk.util.UiUtils;

import java.util.List;

/**
 * 按每行item数量计算列数的网格
 */
public class SimpleGridView extends CalHeightGridView {
    public static final int DEFAULT_ITEM_EACH_LINE = 5;
    private BaseItemAdapter adapter;
    private int defaultItemEachLine;

    public SimpleGridView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public SimpleGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public SimpleGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    /**
     * 设置adapter
     */
    public void setKDTKListAdapter(BaseItemAdapter adapter) {
        // Kept so render can reach it; an adapter set only through setAdapter leaves render doing
        // nothing.
        this.adapter = adapter;
        this.setAdapter(adapter);
    }

    /**
     * 获取默认每行item数量
     */
    public int getDefaultItemEachLine() {
        return defaultItemEachLine;
    }

    /**
     * 渲染
     */
    public void render(List list) {
        if (adapter != null) {
            // Hands the list to the adapter, then notifies it so the grid redraws.
            adapter.appendItems(list, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置一些属性
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {// 有attrs时取属性定义的数量（默认5项），否则每行5项
            TypedArray ta = this.getContext().obtainStyledAttributes(attrs,
                    R.styleable.SimpleGridView, 0, 0);
            defaultItemEachLine = ta.getInteger(R.styleable.SimpleGridView_each_line_item, DEFAULT_ITEM_EACH_LINE);
            ta.recycle();
        } else {
            defaultItemEachLine = DEFAULT_ITEM_EACH_LINE;
        }
        // On tablets the attribute is ignored.
        if (UiUtils.isTabletDevice(context))
            defaultItemEachLine = DEFAULT_ITEM_EACH_LINE;
        GridColumnCalculator gc = new GridColumnCalculator(defaultItemEachLine);
        int itemEachLine = gc.calItemNum();
        this.setNumColumns(itemEachLine);
        // Example: if the calculator turns 5 into 4, setNumColumns(4) is applied and
        // getDefaultItemEachLine returns 4.
        defaultItemEachLine = itemEachLine;
    }
}
