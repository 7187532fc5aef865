package com.valrevio.base.application;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前登录用户的信息
 */
public class UserInfo {

    private Long userId;
    private String userName;
    private String phone;
    private String sessionId;
    /**
     * Further data kept with the user, e.g. "detail" holds the login answer.
     */
    private Map<String, Object> extendInfo;

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Read when PrefStore writes the user out.
     */
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Read and written when PrefStore stores and restores the user.
     */
    public Map<String, Object> getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(Map<String, Object> extendInfo) {
        this.extendInfo = extendInfo;
    }

    /**
     * A later value under the same key replaces the earlier one.
     */
    public void addExtendInfo(String key, Object val) {
        if (extendInfo == null) {
            extendInfo = new HashMap<String, Object>();
        }
        extendInfo.put(key, val);
    }
}
