/*
 * Looks up reference data through the RPC engine: colleges, professions, regions by parent code,
 * and a fuzzy search by type and name. The endpoint paths start as bare file names and become full
 * paths only when initOther puts serviceName in front of them, so requests must come after that
 * step. Two transport styles appear: callPRC with a BaseNetCallBack and a string map, and
 * callPRCWithHandler with an INetDataHandler.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.BaseInfoDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 〈一句话功能简述〉 基本信息服务
 */
public class BaseInfoService extends BaseRPCService {

    public static String INTERFACE_COLLEGE       = "college.do";

    /**
     * 专业基本信息接口
     */
    public static String INTERFACE_PROFESSION    = "profession.do";

    /**
     * 模糊查询接口
     */
    public static String INTERFACE_SEARCH        = "search.do";

    /**
     * 地区列表
     */
    public static String INTERFACE_LOCATION_BY_PID = "locationbypcode.do";

    public BaseInfoService() {
    }

    public BaseInfoService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        // Without this guard every new instance would prefix again: with a serviceName of "s/", a
        // second run would turn "s/college.do" into "s/s/college.do".
        if (pathsPrefixed) {
            return;
        }
        // The flag is set before the fields change, and the serviceName of the first instance is
        // the one every later instance ends up using.
        pathsPrefixed = true;
        // The fields are static and shared by every instance.
        INTERFACE_COLLEGE = serviceName + INTERFACE_COLLEGE;
        INTERFACE_PROFESSION = serviceName + INTERFACE_PROFESSION;
        INTERFACE_SEARCH = serviceName + INTERFACE_SEARCH;
        INTERFACE_LOCATION_BY_PID = serviceName + INTERFACE_LOCATION_BY_PID;
    }

    /**
     * 学校基本信息
     */
    public void college(BaseNetCallBack<List<BaseInfoDTO>> result) {
        // No query map and no form parameters; the path is complete only once initOther has run.
        engine.callPRC(INTERFACE_COLLEGE, null, false, null, result);
    }

    /**
     * 专业基本信息
     */
    public void profession(BaseNetCallBack<List<BaseInfoDTO>> result) {
        engine.callPRC(INTERFACE_PROFESSION, null, false, null, result);
    }
    
    /**
     * 省市选择通过pcode查
     */
    public void locationbypcode(String pcode, INetDataHandler<List<BaseInfoDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pcode", pcode);
        // This lookup passes true as the engine flag while college, profession and search pass
        // false.
        engine.callPRCWithHandler(INTERFACE_LOCATION_BY_PID, true, params, result);
    }

    /**
     * 基本信息模糊查询
     * 
     * @param type
     * @param name
     * @param result
     */
    public void search(Integer type, String name, BaseNetCallBack<List<BaseInfoDTO>> result) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // String concatenation turns a null type or name into the text "null", so the map never
        // holds a null value.
        paramMap.put("type", "" + type);
        paramMap.put("name", "" + name);
        engine.callPRC(INTERFACE_SEARCH, paramMap, false, null, result);
    }
    
    /**
     * Same request as the BaseNetCallBack overload, but through callPRCWithHandler, where the
     * string map takes the params slot and the form parameters are null.
     */
    public void search(Integer type, String name, INetDataHandler<List<BaseInfoDTO>> result) {
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("type", "" + type);
        paramMap.put("name", "" + name);
        engine.callPRCWithHandler(INTERFACE_SEARCH, false, paramMap, null, result);
    }

}
