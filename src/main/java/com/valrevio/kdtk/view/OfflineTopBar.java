/*
 * A title bar built from view_offline_title_bar, with two radio tabs and an edit button. initView
 * inflates the layout into this view and caches the three children. bindActions, renderTab,
 * renderEdit and enableState use those fields, so they need initView to have run. One listener
 * passed to bindActions serves all three views.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RadioButton;

import com.valrevio.kdtk.R;

public class OfflineTopBar extends BaseControlView {
    private RadioButton leftTab;
    private RadioButton rightTab;
    private Button editButton;

    public OfflineTopBar(Context context) {
        super(context);
    }

    public OfflineTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public OfflineTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindActions(OnClickListener listener) {
        editButton.setOnClickListener(listener);
        leftTab.setOnClickListener(listener);

        rightTab.setOnClickListener(listener);

    }

    /**
     * Only 0 (left) and 1 (right) change the checked tab; any other position leaves both tabs as
     * they are.
     */
    public void renderTab(int position) {
        if (position == 0) {
            leftTab.setChecked(true);
            rightTab.setChecked(false);
        } else if (position == 1) {
            leftTab.setChecked(false);
            rightTab.setChecked(true);
        }
    }

    /**
     * While editing, the button offers cancel; otherwise it offers edit.
     */
    public void renderEdit(boolean isEditing) {
        editButton.setText(isEditing ? "取消" : "编辑");
    }

    /**
     * Affects only the edit button; the tabs stay clickable.
     */
    public void enableState(boolean enable) {
        editButton.setEnabled(enable);
    }

    /**
     * Inflates into this view and caches the tabs and the edit button; the fields stay null until
     * this runs.
     */
    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_offline_title_bar, this);
        leftTab = (RadioButton) findViewById(R.id.tab_left);
        rightTab = (RadioButton) findViewById(R.id.tab_right);
        editButton = (Button) findViewById(R.id.btn_edit);
    }
}
