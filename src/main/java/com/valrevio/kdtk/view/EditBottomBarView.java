/*
 * Shows an edit-mode bottom bar whose select-all and delete controls share one click listener;
 * render relabels and recolors both from the selection count.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class EditBottomBarView extends BaseButtonView {

    private View selectAllButton;
    private View deleteButton;
    private CheckedTextView selectAllText;
    private CheckedTextView deleteText;

    public EditBottomBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditBottomBarView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_edit_bottom_bar, this);

        selectAllButton = findViewById(R.id.btn_selected_all);
        deleteButton = findViewById(R.id.btn_delete);
        selectAllText = (CheckedTextView) findViewById(R.id.tv_selected);
        deleteText = (CheckedTextView) findViewById(R.id.tv_delete);
    }

    /**
     * Routes the listener to the two buttons instead of the bar, so the caller tells them apart by
     * the clicked view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        selectAllButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
    }

    /**
     * size is the selected count and itemCount the total. With 0 selected, delete is greyed and
     * disabled. With 3 of 3 selected, the deselect-all label shows checked. With 2 of 3,
     * select-all shows unchecked.
     */
    public void render(int size, int itemCount) {
        if (size == 0) {
            deleteText.setTextColor(UiUtils.getColor(R.color.color_99));
            deleteText.setText("删除");
            selectAllText.setText("全选");
            selectAllText.setChecked(false);
        } else {
            deleteText.setText("删除");
            deleteText.setTextColor(UiUtils.getColor(R.color.red_c));
            selectAllText.setText(size == itemCount ? "取消全选" : "全选");
            selectAllText.setChecked(size == itemCount);
        }
        deleteText.setEnabled(size > 0);
        deleteButton.setEnabled(size > 0);

    }
}
