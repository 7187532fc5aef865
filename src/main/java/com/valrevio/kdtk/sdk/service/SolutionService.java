/*
 * Calls the compile and solution-lookup endpoints through the inherited engine using the older
 * callPRC entry point with a BaseNetCallBack. The endpoint paths start as bare file names.
 * initOther prepends serviceName to them once per process through a static flag, so the request
 * methods must run after initOther or they send the unprefixed names. Both request methods send a
 * string map and a null fourth argument.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.SolutionDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.Map;

/**
 * 解决方案管理rpc接口列表
 *
 */
public class SolutionService extends BaseRPCService {
    /**
     * These fields are public, static and not final, so initOther rewrites them in place and every
     * instance sees the prefixed value.
     */
    public static String INTERFACE_COMPILE = "compile.do";
    public static String INTERFACE_QUERY_BY_ID = "querySolutionById.do";

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        if (pathsPrefixed) {
            return;
        }
        // The flag is set before the concatenation. A second initOther call therefore returns
        // early instead of prepending serviceName again; for example, it cannot turn compile.do
        // into serviceName followed by serviceName and compile.do.
        pathsPrefixed = true;
        INTERFACE_COMPILE = serviceName + INTERFACE_COMPILE;
        INTERFACE_QUERY_BY_ID = serviceName + INTERFACE_QUERY_BY_ID;
    }


    public SolutionService() {
    }

    public SolutionService(RPCEngine engine) {
        super(engine);
    }

    public void compile(String source, String input,
                        BaseNetCallBack<BaseType> callBack) {
        Map<String, String> map = new HashMap<String, String>();
        // Source and input are sent as raw strings. A null input is still placed in the map.
        map.put("source", source);
        map.put("input", input);
        engine.callPRC(INTERFACE_COMPILE, map, false, null, callBack);
    }

    /**
     * 根据ID获取解决方案
     *
     * @param solutionId
     * @param callBack
     */
    public void querySolutionById(String solutionId, BaseNetCallBack<SolutionDTO> callBack) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("solutionId", solutionId);
        engine.callPRC(INTERFACE_QUERY_BY_ID, map, false, null, callBack);
    }

}
