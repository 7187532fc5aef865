/*
 * Fetches modules: list asks for all of them with no parameters, and queryById fetches one by
 * moduleId. Both pass the caller's cache flag straight to the engine instead of hard-coding false.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.ModuleDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * module接口
 */
public class ModuleService extends BaseRPCService {

    public static String LIST = "/moduleservice/list.do";

    public static String QUERY_BY_ID = "/moduleservice/querybyid.do";

    /**
     * 所有模块
     */
    public void list(boolean useCache, INetDataHandler<List<ModuleDTO>> result) {
        // The parameter object is null, so the request carries no fields.
        engine.callPRCWithHandler(LIST, useCache, null, result);
    }

    /**
     * 模块详细
     */
    public void queryById(Long moduleId, boolean shouldCache,
            INetDataHandler<ModuleDTO> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("moduleId", moduleId);

        engine.callPRCWithHandler(QUERY_BY_ID,shouldCache, params, result);
    }

}
