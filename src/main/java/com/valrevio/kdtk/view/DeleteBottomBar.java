/*
 * A bottom bar for delete mode. A single FrameLayout slot holds either a SelectAllPanel or the
 * inflated contentContainer, and renderAllStart, renderStorage and renderDelete swap between them.
 * render updates the select-all and delete labels from the checked count. bindActions gives one
 * listener to the select-all button, the delete button and the panel, so the caller has to tell
 * them apart by view id.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.valrevio.kdtk.R;
import com.valrevio.kdtk.util.UiUtils;

public class DeleteBottomBar extends LinearLayout {
    private CheckedTextView selectAllCheck;
    private CheckedTextView deleteCheck;
    private View selectAllButton;
    private View deleteButton;
    private LinearLayout contentContainer;
    private StorageSpaceView spaceView;
    private SelectAllPanel selectAllPanel;
    private FrameLayout panelContainer;


    public StorageSpaceView getSpaceView() {
        return spaceView;
    }

    public LinearLayout getLlContainer() {
        return contentContainer;
    }

    public DeleteBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initView(context);
    }

    public DeleteBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DeleteBottomBar(Context context) {
        super(context);
        initView(context);
    }

    public void bindActions(OnClickListener onClickListener) {
        selectAllButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        selectAllPanel.bindActions(onClickListener);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.delete_bottom_bar, this);
        // The bar sets its own fixed id, bar_bottom.
        setId(R.id.bar_bottom);
        setOrientation(VERTICAL);
        spaceView = (StorageSpaceView) findViewById(R.id.view_storage);
        selectAllCheck = (CheckedTextView) findViewById(R.id.tv_selected);
        deleteCheck = (CheckedTextView) findViewById(R.id.tv_delete);
        selectAllButton = findViewById(R.id.btn_selected_all);
        deleteButton = findViewById(R.id.btn_delete);
        contentContainer = (LinearLayout) findViewById(R.id.ll_container);
        panelContainer = (FrameLayout) findViewById(R.id.fl_container);

        // The panel is created here but stays detached until renderAllStart puts it in the slot.
        selectAllPanel = new SelectAllPanel(context);
    }

    public void renderAllStart() {
        // Views are swapped only when the panel has no parent. removeAllViews detaches whatever
        // the slot held before.
        if (selectAllPanel.getParent() == null) {
            panelContainer.removeAllViews();
            panelContainer.addView(selectAllPanel);
        }
        render(0, 0);
    }

    public void renderStorage() {
        if (contentContainer.getParent() == null) {
            panelContainer.removeAllViews();
            panelContainer.addView(contentContainer);
        }
        // Storage mode hides the container, resets the counts to zero and refreshes the storage
        // size view.
        contentContainer.setVisibility(GONE);
        render(0, 0);
        spaceView.renderSize();
    }

    public void renderDelete() {
        if (contentContainer.getParent() == null) {
            panelContainer.removeAllViews();
            panelContainer.addView(contentContainer);
        }
        contentContainer.setVisibility(VISIBLE);
    }

    /**
     * @param checkedCount 选中的删除数
     * @param total        总数
     */
    public void render(int checkedCount, int total) {
        // With nothing checked, the delete label turns grey and select-all reads 全选, unchecked.
        // Otherwise delete turns red, and select-all becomes 取消全选 and checked only when every item
        // is checked. For example, 3 of 5 shows 全选, while 5 of 5 shows 取消全选.
        if (0 == checkedCount) {
            deleteCheck.setTextColor(UiUtils.getColor(R.color.color_99));
            deleteCheck.setText("删除");
            selectAllCheck.setText("全选");
            selectAllCheck.setChecked(false);
        } else {
            deleteCheck.setText("删除");
            deleteCheck.setTextColor(UiUtils.getColor(R.color.red_c));
            selectAllCheck.setText(checkedCount == total ? "取消全选" : "全选");
            selectAllCheck.setChecked(checkedCount == total);
        }
        // Delete is enabled only while at least one item is checked.
        deleteCheck.setEnabled(checkedCount > 0);
        deleteButton.setEnabled(checkedCount > 0);

    }


}
