/*
 * A settings row that shows a label taken from the cellLabel layout attribute and a SwitchButton
 * whose state mirrors the mobile-network cache flag in AppSettings. init inflates the row, sets
 * the label, loads the switch state from the setting and only then registers this class as the
 * switch listener. Switching off writes false to the setting directly. Switching on only forwards
 * to the delegate and leaves the setting untouched, so the delegate must store it, or call
 * setSwitchButton to put the switch back.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.settings.AppSettings;

public class SwitchItem extends BaseControlView implements CompoundButton.OnCheckedChangeListener {

    private CheckedChangeCallback delegate;
    private TextView labelView;
    private SwitchButton switchButton;
    private int[] styleAttrs;

    public CheckedChangeCallback getDelegate() {
        return delegate;
    }

    public void setDelegate(CheckedChangeCallback delegate) {
        this.delegate = delegate;
    }

    public SwitchItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
    }

    public SwitchItem(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    public SwitchItem(Context context) {
        super(context);
    }

    public void setSwitchButton() {
        // Re-reads the stored flag and sets the switch to it without animation, so callers can
        // resync the switch after the setting changes elsewhere.
        switchButton.setCheckedImmediately(AppSettings.getInstance().isAllowNetMobileCache());
    }

    public void performSwitchButton() {
        switchButton.performClick();
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_switch_item, this);

        labelView = (TextView) findViewById(R.id.tv_label);
        switchButton = (SwitchButton) findViewById(R.id.btn_switch);

        // 读布局配置属性
        styleAttrs = new int[] {
            R.attr.cellLabel};
        // The array holds one attribute, so index 0 below is cellLabel; getString gives null when
        // the layout leaves it out. The TypedArray is recycled before the text is used.
        TypedArray a = context.obtainStyledAttributes(attrs, styleAttrs, 0, 0);
        String label = a.getString(0);
        a.recycle();
        labelView.setText(label);
        // Runs before the listener is registered, so setting the initial state never reaches
        // onCheckedChanged.
        setSwitchButton();
        switchButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            if(delegate != null) {
                delegate.onCheckedChanged(isChecked);
            }
        }else{
            AppSettings.getInstance().setAllowNetMobileCache(isChecked);
        }
    }

    /**
     * CheckedChangeCallback回调
     */
    public static class CheckedChangeCallback {
        public void onCheckedChanged(boolean isChecked) {

        }
    }
}
