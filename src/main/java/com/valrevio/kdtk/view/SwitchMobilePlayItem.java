/*
 * A switch row bound to the mobile-network play flag in AppSettings: initSwitchButton loads the
 * stored value into the switch, and setSwitchButton stores the value it is given.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valrevio.kdtk.settings.AppSettings;

/**
 * 移动网络下是否允许播放
 * 
 */
public class SwitchMobilePlayItem extends SwitchItemView {
	public SwitchMobilePlayItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchMobilePlayItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchMobilePlayItem(Context context) {
		super(context);
	}

	@Override
	public void initSwitchButton() {
		switchButton.setCheckedImmediately(AppSettings.getInstance().isAllowNetMobilePlay());
	}

	@Override
	public void setSwitchButton(boolean checked) {
		// Writes through to the shared AppSettings instance that initSwitchButton reads.
		AppSettings.getInstance().setAllowNetMobilePlay(checked);
	}
}
