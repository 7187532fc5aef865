package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.valrevio.kdtk.R;

/**
 * A settings row with a label (layout attribute cellLabel) and a switch bound to one stored
 * setting: a subclass reads the setting into the switch (initSwitchButton) and stores a new value
 * (setSwitchButton). Switching on asks the delegate first when there is one (it confirms and then
 * stores, or puts the switch back with initSwitchButton); switching off stores at once.
 */
public abstract class SwitchItemView extends BaseControlView implements CompoundButton.OnCheckedChangeListener {

    /**
     * Hears the switch being switched by the user.
     */
    public interface CheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    protected SwitchButton switchButton;
    protected TextView labelView;
    protected CheckedChangeListener checkedChangeListener;

    public SwitchItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_switch_item, this);
        labelView = (TextView) findViewById(R.id.tv_label);
        switchButton = (SwitchButton) findViewById(R.id.btn_switch);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{R.attr.cellLabel}, 0, 0);
            String label = a.getString(0);
            a.recycle();
            labelView.setText(label);
        }
        // the stored value is shown before the listener is set, so it is not taken for a switch
        initSwitchButton();
        switchButton.setOnCheckedChangeListener(this);
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }

    public void setDelegate(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    /**
     * Shows the stored setting on the switch (without animation).
     */
    public abstract void initSwitchButton();

    /**
     * Stores the setting.
     */
    public abstract void setSwitchButton(boolean checked);

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked && checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(true);
        } else {
            setSwitchButton(isChecked);
        }
    }
}
