/*
 * A switch row bound to the mobile-network cache flag in AppSettings: initSwitchButton loads the
 * stored value into the switch, and setSwitchButton stores the value it is given.
 */
package com.valrevio.kdtk.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valrevio.kdtk.settings.AppSettings;

/**
 * 移动网络下是否允许缓存
 * 
 */
public class SwitchMobileOfflineItem extends SwitchItemView {
	public SwitchMobileOfflineItem(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SwitchMobileOfflineItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SwitchMobileOfflineItem(Context context) {
		super(context);
	}

	@Override
	public void initSwitchButton() {
		switchButton.setCheckedImmediately(AppSettings.getInstance().isAllowNetMobileCache());
	}

	@Override
	public void setSwitchButton(boolean checked) {
		// Writes through to the shared AppSettings instance that initSwitchButton reads.
		AppSettings.getInstance().setAllowNetMobileCache(checked);
	}
}
