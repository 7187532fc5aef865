package com.valrevio.mediator;

import android.text.TextUtils;

import com.yt.ytdeep.client.dto.UserDTO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns what a third-party sign-in (QQ, WeChat, Weibo) hands back into the UserDTO that the user
 * service's login action reads. The sign-in screens pass the third party's user data as a JSON
 * string together with the login type (UserDTO.USER_LOGINTYPE_QQ / _WEIXIN / _SINNA):
 * <ul>
 * <li>QQ: "openid", "nickname", "gender" ("男"/"女"), "figureurl_qq_1", "figureurl_qq_2";</li>
 * <li>WeChat: "openid", "unionid", "nickname", "sex" (1/2), "headimgurl";</li>
 * <li>Weibo: "uid" (or "idstr"), "screen_name", "gender" ("m"/"f"), "profile_image_url",
 * "avatar_large".</li>
 * </ul>
 * The third party's account id goes into clientId (for WeChat the union id where given, and the
 * open id also into wxOpenId). Data that is not JSON, an unknown type or a missing account id
 * gives null, and then no login is sent.
 */
public class ThirdAppMediator {

    private static ThirdAppMediator instance;

    private ThirdAppMediator() {
    }

    public static synchronized ThirdAppMediator getInstance() {
        if (instance == null) {
            instance = new ThirdAppMediator();
        }
        return instance;
    }

    public UserDTO makeUserDtoFromThirdApp(String params, Integer type) {
        if (TextUtils.isEmpty(params) || type == null) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(params);
        } catch (JSONException e) {
            return null;
        }
        UserDTO userDTO = new UserDTO();
        String accountId;
        if (UserDTO.USER_LOGINTYPE_QQ.equals(type)) {
            accountId = json.optString("openid");
            userDTO.setNick(json.optString("nickname"));
            userDTO.setSex(sexFromText(json.optString("gender")));
            userDTO.setSmallPhoto(json.optString("figureurl_qq_1"));
            userDTO.setBigPhoto(json.optString("figureurl_qq_2"));
        } else if (UserDTO.USER_LOGINTYPE_WEIXIN.equals(type)) {
            String openId = json.optString("openid");
            String unionId = json.optString("unionid");
            accountId = TextUtils.isEmpty(unionId) ? openId : unionId;
            userDTO.setWxOpenId(openId);
            userDTO.setNick(json.optString("nickname"));
            userDTO.setSex(sexFromCode(json.optInt("sex")));
            userDTO.setSmallPhoto(json.optString("headimgurl"));
            userDTO.setBigPhoto(json.optString("headimgurl"));
        } else if (UserDTO.USER_LOGINTYPE_SINNA.equals(type)) {
            accountId = json.optString("uid");
            if (TextUtils.isEmpty(accountId)) {
                accountId = json.optString("idstr");
            }
            userDTO.setNick(json.optString("screen_name"));
            userDTO.setSex(sexFromText(json.optString("gender")));
            userDTO.setSmallPhoto(json.optString("profile_image_url"));
            userDTO.setBigPhoto(json.optString("avatar_large"));
        } else {
            return null;
        }
        if (TextUtils.isEmpty(accountId)) {
            return null;
        }
        userDTO.setClientId(accountId);
        userDTO.setLoginType(type);
        userDTO.setAppType(UserDTO.USER_APPTYPE_ANDROID);
        return userDTO;
    }

    /**
     * "男"/"m" is a man, "女"/"f" a woman, anything else unknown (null).
     */
    private Integer sexFromText(String gender) {
        if ("男".equals(gender) || "m".equalsIgnoreCase(gender)) {
            return UserDTO.USER_SEX_MAN;
        }
        if ("女".equals(gender) || "f".equalsIgnoreCase(gender)) {
            return UserDTO.USER_SEX_WOMAN;
        }
        return null;
    }

    /**
     * WeChat's codes: 1 a man, 2 a woman, 0 unknown (null).
     */
    private Integer sexFromCode(int sex) {
        if (sex == 1) {
            return UserDTO.USER_SEX_MAN;
        }
        if (sex == 2) {
            return UserDTO.USER_SEX_WOMAN;
        }
        return null;
    }
}
