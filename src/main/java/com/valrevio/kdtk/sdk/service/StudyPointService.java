/*
 * Queries knowledge points through the inherited engine: one call lists those under a channel, the
 * other fetches one point by id. Both pass true as the engine's second argument and deliver
 * results only through the handler.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPointService extends BaseRPCService {

    public StudyPointService() {
    }

    public StudyPointService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 查看某个频道下的知识点列表
     *
     * @param channelId
     * @param handler
     */
    public void queryListByChannelId(Long channelId, INetDataHandler<List<StudyPointDTO>> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("channelId", channelId);
        // The path is written inline and belongs to the channelservice endpoint, not
        // studypointservice. A change to the channel service path must therefore be made here.
        engine.callPRCWithHandler("/channelservice/knowledges.do", true, param,
                handler);
    }

    /**
     * 查询一个知识点
     *
     * @param id      知识点ID
     * @param handler
     */
    public void query(Long id, INetDataHandler<StudyPointDTO> handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        // The map key is "id", not "studyPointId".
        engine.callPRCWithHandler("/studypointservice/queryById.do", true, params, handler);
    }

}
