package com.valrevio.kdtk.event;

/**
 * Carries the answer of a third-party sign-in (QQ, WeChat, Weibo) to the login screen, which logs
 * in with it. type is the UserDTO login type of that party, -1 when the sign-in failed.
 */
public class ThirdLoginEvent {

    private String thirdDatas;
    private Integer type;

    public ThirdLoginEvent(String thirdDatas, Integer type) {
        this.thirdDatas = thirdDatas;
        this.type = type;
    }

    public String getThirdDatas() {
        return thirdDatas;
    }

    public Integer getType() {
        return type;
    }
}
