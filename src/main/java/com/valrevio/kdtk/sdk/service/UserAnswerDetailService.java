/*
 * Saves or reads a user's answer detail record. The save call sends the DTO itself as the body
 * through the five-argument engine overload. The read call sends the id in a map through the
 * four-argument overload. Results come back only through the given handlers.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserAnswerDetailDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.Map;

public class UserAnswerDetailService extends BaseRPCService {

    public static String SAVE_OR_UPDATE = "/useranswerdetailservice/saveorupdate.do";
    public static String QUERY_BY_ID = "/useranswerdetailservice/querybyid.do";

    public UserAnswerDetailService() {
    }

    public UserAnswerDetailService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 保存数据
     *
     * @param detailDTO
     * @param handler
     */
    public void saveorupdate(UserAnswerDetailDTO detailDTO, final INetDataHandler<BaseType> handler) {
        engine.callPRCWithHandler(SAVE_OR_UPDATE, false, detailDTO, null, handler);
    }

    /**
     * 根据id查询用户答题明细
     *
     * @param detailId
     * @param result
     */
    public void querybyid(Long detailId, final INetDataHandler<UserAnswerDetailDTO> result) {
        // The map holds Long values directly, so the id is sent without string conversion.
        Map<String, Long> params = new HashMap<>();
        params.put("id", detailId);
        engine.callPRCWithHandler(QUERY_BY_ID, false, params, result);
    }
}
