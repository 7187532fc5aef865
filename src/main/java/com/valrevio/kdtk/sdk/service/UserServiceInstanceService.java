/*
 * Asks in one request for the states of several user service instances, with the ids passed as one
 * string and true set as the engine's boolean argument; answers are read as a list of BaseType.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserServiceInstanceService extends BaseRPCService{

    /**
     * 批量查询用户实例状态
     */
    public static String STATUS = "/userserviceinstance/status.do";

    /**
     * @param instanceIds 用户服务实例Id列表
     * @param result 服务实例状态
     */
    public void states(String instanceIds, INetDataHandler<List<BaseType>> result){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("instanceIds", instanceIds);
        engine.callPRCWithHandler(STATUS, true, params, result);
    }
}
