/*
 * Saves and loads one settings string per user in the shared preference store, fetching the store
 * bean again on every call.
 */
package com.valrevio.zzm.util;

import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.beanmanager.SingleBean;
import com.valrevio.kdtk.account.LoginState;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

@SingleBean
public class ZZMSharedPreferenceManager {

    /**
     * Key prefix; the current user id is appended to it, so user 42 gets the key
     * USER_SETTING_ITEMS_42.
     */
    public final static String SETTING_ITEMS_PREFIX = "USER_SETTING_ITEMS_";

    public String getSettingItems() {
        SharedPreferenceStoreManager sharedPreferenceStoreManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
        // Passes null as the fallback value for a key that was never written.
        return sharedPreferenceStoreManager.getSharedVal(SETTING_ITEMS_PREFIX
                + LoginState.getInstance().getUserId(), null);
    }

    public void putSettingItems(String settingItems) {
        SharedPreferenceStoreManager sharedPreferenceStoreManager = BeanManager.getBean(SharedPreferenceStoreManager.class);
        sharedPreferenceStoreManager.putShareVal(SETTING_ITEMS_PREFIX
                + LoginState.getInstance().getUserId(), settingItems);
    }

}
