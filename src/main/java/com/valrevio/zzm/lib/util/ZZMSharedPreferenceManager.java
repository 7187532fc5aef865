/*
 * Stores and reads one settings string per user in shared preferences. The key is a fixed prefix
 * joined with the current user's id, so each signed-in user gets a separate value. Both methods
 * fetch the store bean on every call.
 */
package com.valrevio.zzm.lib.util;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

@SingleBean
public class ZZMSharedPreferenceManager {

	public static final String USER_SETTING_ITEMS_PREFIX = "USER_SETTING_ITEMS_";

	/**
	 * Returns null when nothing has yet been stored under the current user's key.
	 */
	public String getSettingItems() {
		SharedPreferenceStoreManager storeManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
		return storeManager.getSharedVal(USER_SETTING_ITEMS_PREFIX + UserManager.getInstance().getUserId(), null);
	}

	public void putSettingItems(String value) {
		SharedPreferenceStoreManager storeManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
		storeManager.putShareVal(USER_SETTING_ITEMS_PREFIX + UserManager.getInstance().getUserId(), value);
	}
}
