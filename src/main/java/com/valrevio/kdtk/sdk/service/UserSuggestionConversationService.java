/*
 * Requests one page of suggestion conversations, always sending pageSize and pageNo but adding
 * replyStatus only when it is zero or more.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.UserSuggestionConversationDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserSuggestionConversationService extends BaseRPCService {

    public static final String GET_CONVERSATION_LIST = "/usersuggestionconversationservice/list.do";

    /**
     * replyStatus is unboxed by the comparison with zero, so callers leave the filter off with a
     * negative value, not with null.
     */
    public void getConversationList(Integer pageSize, Integer pageNo, Integer replyStatus, INetDataHandler<List<UserSuggestionConversationDTO>> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pageSize", pageSize);
        param.put("pageNo", pageNo);
        // 负值表示不按回复状态过滤
        if(replyStatus >=0)
            param.put("replyStatus", replyStatus);
        engine.callPRCWithHandler(GET_CONVERSATION_LIST, false, param, null, handler);
    }

}
