/*
 * A control row with a title, a description and a check box; render fills in the texts and
 * setSelected drives only the check box.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * 播放器切换选项
 */
public class PlayerSwitchItemView extends BaseControlView {
    private TextView titleView;
    private TextView descView;
    private CheckBox checkBox;

    public PlayerSwitchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PlayerSwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerSwitchItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        // Child views are looked up once here and reused by render and setSelected.
        View.inflate(context, R.layout.view_player_switch_item, this);
        titleView = (TextView) findViewById(R.id.tv_name);
        descView = (TextView) findViewById(R.id.tv_desc);
        checkBox = (CheckBox) findViewById(R.id.cb_state);
    }

    /**
     * 渲染
     */
    public void render(String title, String desc) {
        titleView.setText(title);
        descView.setText(desc);
    }

    /**
     *
     * @param selected 是否选择
     */
    @Override
    public void setSelected(boolean selected) {
        // super is not called, so the view's own selected state stays unchanged; only the box's
        // checked state follows the argument.
        checkBox.setChecked(selected);
    }
}
