package com.valrevio.base.datasource;

import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.tool.SharedPreferenceUtil;

/**
 * 本地数据源: the signed-in user kept in SharedPreferences, so it outlives the process.
 */
public class PrefStore {

    static final String KEY_USER_INFO = "_userInfo";

    private static volatile PrefStore instance;

    private PrefStore() {
    }

    public static PrefStore getInstance() {
        if (instance == null) {
            synchronized (PrefStore.class) {
                if (instance == null) {
                    instance = new PrefStore();
                }
            }
        }
        return instance;
    }

    /**
     * The stored user, or null when none is stored.
     */
    public UserInfo getUserInfo() {
        String json = new SharedPreferenceUtil().getVal(KEY_USER_INFO);
        return SerializableTool.deserialize(json, UserInfo.class);
    }

    /**
     * Stores the user (null removes it); the write side of getUserInfo, for the code that signs a
     * user in or out.
     */
    public boolean setUserInfo(UserInfo userInfo) {
        return new SharedPreferenceUtil().putSharedPreferences(KEY_USER_INFO, SerializableTool.serialize(userInfo));
    }
}
