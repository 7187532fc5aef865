/*
 * Reports push events and pages through the push-message list, with caching off and null form
 * fields for both calls.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.yt.ytdeep.client.dto.PushDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushService extends BaseRPCService {

    public static final String PUSH_REPORT = "/pushservice/increase.do";

    /**
     * EVENT_RECEIVED and EVENT_CLICKED are the values meant for report's event argument, but
     * report sends whatever string it is given.
     */
    public static final String EVENT_RECEIVED = "received";

    public static final String EVENT_CLICKED = "clicked";

    public static final String GET_PUSH_MESSAGE_LIST = "/pushservice/list.do";

    /**
     * 推送消息上报
     * 
     * @param pushId
     * @param event
     * @param result
     */
    public void report(Long pushId, String event, INetDataHandler<List<BookSuggestionDTO>> result) {
        // pushId and event are both put even when null.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("pushId", pushId);
        param.put("event", event);
        engine.callPRCWithHandler(PUSH_REPORT, false, param, null, result);
    }
/**
 * 推送列表查询
 * @param lastId
 * @param pageSize
 * @param result
 */
    public void getPushMessageList(Long lastId, Integer pageSize,
            INetDataHandler<List<PushDTO>> result) {
        // lastId is left out when null; pageSize is put even when null, so that key is always
        // present.
        Map<String, Object> param = new HashMap<String, Object>();
        if (lastId != null) {
            param.put("lastId", lastId);
        }
        param.put("pageSize", pageSize);
        engine.callPRCWithHandler(GET_PUSH_MESSAGE_LIST, false, param, null, result);
    }
}
