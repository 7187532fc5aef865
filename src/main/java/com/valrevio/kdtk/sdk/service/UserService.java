/*
 * Builds account requests and passes each to the shared RPC engine: registration; login by
 * session, by mobile or through a third-party app; password and profile changes; mobile checks;
 * and per-user lookups. Methods put their inputs into a fresh UserDTO or a map and call callPRC
 * with a BaseNetCallBack or callPRCWithHandler with an INetDataHandler. Nothing is returned;
 * answers arrive through the callback or handler. The INTERFACE_* paths are usable only after
 * initOther has prefixed serviceName to them once, while the slash-prefixed paths go out as
 * written. register also reads the channel from the AppConfig bean held by BeanManager.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserConfigDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.mediator.ThirdAppMediator;

import java.util.HashMap;
import java.util.Map;

public class UserService extends BaseRPCService {

    /**
     * 注册
     */
    public static String INTERFACE_REG = "reg.do";
    /**
     * 登陆
     */
    public static String INTERFACE_LOGIN = "login.do";
    /**
     * 登出
     */
    public static String INTERFACE_LOGIN_OUT = "logout.do";
    /**
     * 修改密码
     */
    public static String INTERFACE_CHANGEPWD = "changepwd.do";
    /**
     * 重置密码
     */
    public static String INTERFACE_RESETPWD = "resetpwd.do";
    /**
     * 修改资料
     */
    public static String INTERFACE_UPDATE = "update.do";
    /**
     * 修改昵称
     */
    public static String INTERFACE_UPDATE_NAME = "updatename.do";
    /**
     * 根据id查询用户信息
     */
    public static String INTERFACE_QUERY = "querybyid.do";
    /**
     * 我的物品列表
     */
    public static String MY_ITEMS = "/userservice/myitems.do";
    /**
     * 批量添加到我的电子书架
     */
    public static String BATCH_ADD_TO_MY_BOOKS = "/userbooksservice/batchaddtomybooks.do";
    /**
     * 绑定手机号
     */
    public static String BIND_MOBILE = "/userservice/bindmobile.do";
    /**
     * 校验密码
     */
    public static String CHECKPWD = "/userservice/checkpwd.do";
    /**
     * 校验验证码
     */
    public static String CHECKVAL = "/userservice/checkvalidcode.do";
    /**
     * 更换手机号
     */
    public static String CHANGEMOBILE = "/userservice/changemobile.do";
    /**
     * 手机号是否存在
     */
    public static String MOBILE_EXIST = "/userservice/mobileexist.do";
    /**
     * 验证验证码是否正确
     */
    public static String VERIFY_VALID_CODE = "/userservice/checkvalidcode.do";
    /**
     * 获取用户的一些配置信息
     */
    public static String USER_CONFIG = "/userservice/userconfig.do";

    public UserService() {

    }

    public UserService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    /**
     * Only the INTERFACE_* names get the serviceName prefix. The absolute paths below the list
     * stay as written. The static fields are prefixed by the first instance only.
     */
    @Override
    public void initOther(RPCEngine engine) {
        if (pathsPrefixed) {
            return;
        }
        // Set before the rewrite, so a repeated call cannot add a second prefix to values such as
        // "login.do".
        pathsPrefixed = true;
        INTERFACE_REG = serviceName + INTERFACE_REG;
        INTERFACE_LOGIN = serviceName + INTERFACE_LOGIN;
        INTERFACE_LOGIN_OUT = serviceName + INTERFACE_LOGIN_OUT;
        INTERFACE_CHANGEPWD = serviceName + INTERFACE_CHANGEPWD;
        INTERFACE_RESETPWD = serviceName + INTERFACE_RESETPWD;
        INTERFACE_UPDATE = serviceName + INTERFACE_UPDATE;
        INTERFACE_UPDATE_NAME = serviceName + INTERFACE_UPDATE_NAME;
        INTERFACE_QUERY = serviceName + INTERFACE_QUERY;
    }

    /**
     * 用户注册
     *
     * @param mobile
     * @param validCode
     * @param pwd
     * @param result
     */
    public void register(String mobile, String validCode, String pwd, BaseNetCallBack<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setValidCode(validCode);
        userDTO.setPwd(pwd);
        // The channel is looked up at call time rather than stored in this service, so a changed
        // channel applies to the next registration.
        AppConfig appConfig = BeanManager.getBean(AppConfig.class);
        userDTO.setChannel(appConfig.getChannel());
        engine.callPRC(INTERFACE_REG, userDTO, false, null, result);
    }

    /**
     * When ThirdAppMediator yields no UserDTO, the method returns without sending a request, and
     * result is never called.
     */
    public void loginWithOtherApp(String params, Integer type, INetDataHandler<LoginDTO> result) {
        UserDTO userDTO = ThirdAppMediator.getInstance().makeUserDtoFromThirdApp(params, type);
        if(userDTO!=null){
            engine.callPRCWithHandler(INTERFACE_LOGIN, false, userDTO, null, result);
        }
    }

    /**
     * Session login sets only sessionId, the position and USER_LOGINTYPE_SESSIONID; no mobile or
     * password is sent.
     */
    public void login(String sessionId, Double lat, Double lon, BaseNetCallBack<LoginDTO> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setSessionId(sessionId);
        userDTO.setLat(lat);
        userDTO.setLon(lon);
        userDTO.setLoginType(UserDTO.USER_LOGINTYPE_SESSIONID);
        engine.callPRC(INTERFACE_LOGIN, userDTO, false, null, result);
    }

    /**
     * 用户登录
     *
     * @param result
     */
    public void login(String mobile, String pwd, Double lat, Double lon, BaseNetCallBack<LoginDTO> result) {
        // Same endpoint as the session login, told apart by USER_LOGINTYPE_MOBILE.
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setPwd(pwd);
        userDTO.setLat(lat);
        userDTO.setLon(lon);
        userDTO.setLoginType(UserDTO.USER_LOGINTYPE_MOBILE);
        engine.callPRC(INTERFACE_LOGIN, userDTO, false, null, result);
    }

    /**
     * 修改密码
     *
     * @param result
     */
    public void changepwd(String oPwd, String nPwd, BaseNetCallBack<BaseType> result) {
        // The old password travels in pwd and the new one in npwd; the handler overload sends the
        // same DTO through the five-argument callPRCWithHandler form.
        UserDTO userDTO = new UserDTO();
        userDTO.setPwd(oPwd);
        userDTO.setNpwd(nPwd);
        engine.callPRC(INTERFACE_CHANGEPWD, userDTO, false, null, result);
    }

    public void changepwd(String oPwd, String nPwd, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setPwd(oPwd);
        userDTO.setNpwd(nPwd);
        engine.callPRCWithHandler(INTERFACE_CHANGEPWD, false, userDTO, null, result);
    }

    /**
     * 修改用户资料
     *
     * @param sex
     * @param photo
     * @param result
     */
    public void update(Integer sex, String photo, BaseNetCallBack<BaseType> result) {
        // All three update overloads share one endpoint; only the overload that takes nick sets
        // it, and the other two leave it unset on the DTO.
        UserDTO userDTO = new UserDTO();
        userDTO.setSex(sex);
        userDTO.setSmallPhoto(photo);
        engine.callPRC(INTERFACE_UPDATE, userDTO, false, null, result);
    }

    public void update(Integer sex, String photo, String nick, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setSex(sex);
        userDTO.setSmallPhoto(photo);
        userDTO.setNick(nick);
        engine.callPRCWithHandler(INTERFACE_UPDATE, false, userDTO, null, result);
    }

    public void update(Integer sex, String photo, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setSex(sex);
        userDTO.setSmallPhoto(photo);
        engine.callPRCWithHandler(INTERFACE_UPDATE, false, userDTO, null, result);
    }

    /**
     * 修改用户昵称
     *
     * @param name
     * @param result
     */
    public void updatename(String name, BaseNetCallBack<BaseType> result) {
        // Sent through the DTO's name field, which differs from the nick field set by one update
        // overload.
        UserDTO userDTO = new UserDTO();
        userDTO.setName(name);
        engine.callPRC(INTERFACE_UPDATE_NAME, userDTO, false, null, result);
    }

    public void updatename(String name, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setName(name);
        engine.callPRCWithHandler(INTERFACE_UPDATE_NAME, false, userDTO, null, result);
    }

    /**
     * 重置密码
     *
     * @param mobile 手机号
     * @param uuid
     * @param yzmCode  短信验证码
     * @param npwd   新密码
     * @param result
     */
    public void resetpwd(String mobile, String uuid, String yzmCode, String npwd, BaseNetCallBack<BaseType> result) {
        // The new password goes in pwd, the field register uses for the first password, and the
        // SMS code goes in validCode.
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setUuid(uuid);
        userDTO.setValidCode(yzmCode);
        userDTO.setPwd(npwd);
        engine.callPRC(INTERFACE_RESETPWD, userDTO, false, null, result);
    }

    /**
     * 用户登出
     *
     * @param result
     */
    public void loginOut(BaseNetCallBack<LoginDTO> result) {
        // Sends no body; the answer is read as LoginDTO.
        engine.callPRC(INTERFACE_LOGIN_OUT, null, false, null, result);
    }

    /**
     * 查询用户信息
     *
     * @param uid
     * @param handler
     */
    public void queryUserInfo(Long uid, INetDataHandler<UserDTO> handler) {
        // uid is sent as text, so a null uid becomes "null".
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("uid", "" + uid);
        engine.callPRCWithHandler(INTERFACE_QUERY, false, param, handler);
    }

    /**
     * The map is typed Long, so userId goes as a number; true is passed as the engine's boolean
     * argument, as accountVals does in the order service.
     */
    public void myItems(Long userId, INetDataHandler<BaseType> result) {
        Map<String, Long> params = new HashMap<String, Long>();
        params.put("userId", userId);
        engine.callPRCWithHandler(MY_ITEMS, true, params, result);
    }

    /**
     * ids is one string holding all the ids; building that string is left to the caller.
     */
    public void batchAddToMyBooks(String ids, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", ids);
        engine.callPRCWithHandler(BATCH_ADD_TO_MY_BOOKS, false, params, result);
    }

    /**
     * This request and the four after it each send a fresh UserDTO through the four-argument
     * callPRCWithHandler form.
     */
    public void bindMobile(String mobile, String validCode, String pwd, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setValidCode(validCode);
        userDTO.setPwd(pwd);
        engine.callPRCWithHandler(BIND_MOBILE, false, userDTO, result);
    }

    public void checkPwd(String pwd, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setPwd(pwd);
        engine.callPRCWithHandler(CHECKPWD, false, userDTO, result);
    }

    public void checkVal(String mobile, String validCode, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setValidCode(validCode);
        engine.callPRCWithHandler(CHECKVAL, false, userDTO, result);
    }

    public void changeMobile(String mobile, String validCode, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        userDTO.setValidCode(validCode);
        engine.callPRCWithHandler(CHANGEMOBILE, false, userDTO, result);
    }

    public void mobileExist(String mobile, INetDataHandler<BaseType> result) {
        UserDTO userDTO = new UserDTO();
        userDTO.setMobile(mobile);
        engine.callPRCWithHandler(MOBILE_EXIST, false, userDTO, result);
    }

    /**
     * Shares its path with CHECKVAL but sends a map keyed mobile and validCode instead of a
     * UserDTO.
     */
    public void verifyValidCode(String mobile, String smsCode, INetDataHandler<BaseType> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobile", mobile);
        params.put("validCode", smsCode);
        engine.callPRCWithHandler(VERIFY_VALID_CODE, false, params, result);
    }

    /**
     * Sends no parameters; the answer is read as UserConfigDTO.
     */
    public void userConfig(INetDataHandler<UserConfigDTO> result) {
        engine.callPRCWithHandler(USER_CONFIG, false, null, result);
    }

}
