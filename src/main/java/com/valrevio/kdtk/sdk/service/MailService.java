/*
 * Sends book-suggestion requests (count, list and add) and resource error reports through the
 * inherited engine. Each method builds a fresh map of its arguments and calls callPRCWithHandler
 * with caching off and null form fields. No state is shared between calls.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MailService extends BaseRPCService {

    public static final String ADD = "/booksuggestionservice/add.do";

    public static final String COUNT = "/booksuggestionservice/count.do";

    public static final String LIST = "/booksuggestionservice/list.do";

    public static final String REPORT_RESOURCE_ERROR = "/resourceerrordetailservice/add.do";

    public void count(Long bookId, INetDataHandler<BaseType> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bookId", bookId);
        engine.callPRCWithHandler(COUNT, false, param, null, handler);
    }

    public void list(Long bookId, INetDataHandler<List<BookSuggestionDTO>> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bookId", bookId);
        engine.callPRCWithHandler(LIST, false, param, null, handler);
    }

    /**
     * suggestionType is a primitive int, so it is always sent, while a null bookId or content is
     * put as a null value.
     */
    public void add(Long bookId, String content, int suggestionType,
            INetDataHandler<BaseType> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("bookId", bookId);
        param.put("content", content);
        param.put("suggestionType", suggestionType);
        engine.callPRCWithHandler(ADD, false, param, null, handler);
    }
    
    //error举报
    public void reportResourceError(Long resId, String error, INetDataHandler<BaseType> handler) {
        // Goes to a different service path from the suggestion calls but has the same call shape:
        // a map of two keys, no caching and no form fields.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("resId", resId);
        param.put("error", error);
        engine.callPRCWithHandler(REPORT_RESOURCE_ERROR, false, param, null, handler);
    }
}
