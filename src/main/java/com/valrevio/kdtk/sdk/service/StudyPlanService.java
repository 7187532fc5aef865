package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.UserStudyPlanDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPlanService extends BaseRPCService {
    private static String LIST = "/userstudyplanservice/list.do";

    /**
     * userId is placed in the map as given, even null. useCache and the handler pass unchanged to
     * the engine.
     */
    public void list(Long userId, boolean useCache, INetDataHandler<List<UserStudyPlanDTO>> result) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        engine.callPRCWithHandler(LIST, useCache, params, result);
    }
}
