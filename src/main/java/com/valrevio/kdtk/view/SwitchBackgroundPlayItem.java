/*
 * A switch row bound to the allow-background-play flag in AppSettings. initSwitchButton loads the
 * stored value, and each change is written back.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.valrevio.kdtk.settings.AppSettings;

/**
 * 是否允许后台播放的开关控件
 * 
 */
public class SwitchBackgroundPlayItem extends SwitchItemView {
	public SwitchBackgroundPlayItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchBackgroundPlayItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchBackgroundPlayItem(Context context) {
		super(context);
	}

	@Override
	public void initSwitchButton() {
		switchButton.setCheckedImmediately(AppSettings.getInstance().isAllowBackgroundPlay());
	}

	@Override
	public void setSwitchButton(boolean checked) {
		AppSettings.getInstance().setAllowBackgroundPlay(checked);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(checkedChangeListener!=null)
			checkedChangeListener.onCheckedChanged(isChecked);
		// The listener runs before the value is saved, so it sees the old value if it reads
		// AppSettings.
		setSwitchButton(isChecked);
	}
}
