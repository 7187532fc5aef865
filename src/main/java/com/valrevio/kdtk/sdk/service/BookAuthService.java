/*
 * Lists, looks up and activates the user's e-book authorizations through the RPC engine, the
 * latter two keyed by an authorization code. As in BaseInfoService, the static paths are bare
 * names until initOther puts serviceName in front of them once, so any request made before that
 * uses the bare name.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.BookAuthDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 〈一句话功能简述〉 用户书本和授权关系接口
 * 
 * 
 */
public class BookAuthService extends BaseRPCService {

    /**
     * 获取用户激活的电子书授权
     */
    public static String INTERFACE_LIST                   = "list.do";

    /**
     * 根据授权码获取授权信息
     */
    public static String INTERFACE_QUERY_BY_AUTH_CODE     = "querybyauthcode.do";

    /**
     * 激活电子书接口
     */
    public static String INTERFACE_ACTIVECARD             = "activecard.do";

    public BookAuthService() {
    }

    public BookAuthService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        // Returning early keeps a second instance from prefixing again; with a serviceName of
        // "a/", "a/list.do" would otherwise become "a/a/list.do".
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        // Static and shared like the other services' names.
        INTERFACE_LIST = serviceName + INTERFACE_LIST;
        INTERFACE_QUERY_BY_AUTH_CODE = serviceName + INTERFACE_QUERY_BY_AUTH_CODE;
        INTERFACE_ACTIVECARD = serviceName + INTERFACE_ACTIVECARD;
    }

    /**
     * 获取用户激活的书对应的授权信息
     * 
     * @param result
     */
    public void list(INetDataHandler<List<BookAuthDTO>> result) {
        // The request carries no parameters at all.
        engine.callPRCWithHandler(INTERFACE_LIST, false, null, result);
    }

    public void activecard(String authCode, INetDataHandler<BookAuthDTO> result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authCode", authCode);
        // activecard and querybyauthcode build the same authCode map and differ only in the path
        // they use.
        engine.callPRCWithHandler(INTERFACE_ACTIVECARD, false, params, result);
    }

    public void querybyauthcode(String authCode, INetDataHandler<BookAuthDTO> result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authCode", authCode);
        engine.callPRCWithHandler(INTERFACE_QUERY_BY_AUTH_CODE, false, params, result);
    }

}
