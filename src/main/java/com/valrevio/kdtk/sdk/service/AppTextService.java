/*
 * Wraps four app-text endpoints of the RPC engine: querying a text by code, listing common
 * questions, and casting an up or down vote on one question. Each method builds a small parameter
 * map if it needs one and hands it, with a fixed static path, to the inherited engine. None of
 * them returns a value; the result arrives later through the handler, typed by endpoint as one
 * AppTextDTO, a list of them, or a BaseType.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.AppTextDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 〈一句话功能简述〉 APP文本业务
 * 
 * 
 */

public class AppTextService extends BaseRPCService{
    /**
     * NormalType配置信息查询接口
     */
    public static String INTERFACE_QUERY = "/apptextservice/querybycode.do";
    
    /**
     * 常见问题查询接口
     */
    public static String HELPS = "/apptextservice/helps.do";
    
    /**
     * 点赞接口
     */
    public static String UPVOTE = "/apptextservice/questionUpvote.do";
    
    /**
     * 踩接口
     */
    public static String DOWNVOTE = "/apptextservice/downvote.do";

    public AppTextService() {
    }

    public AppTextService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 根据文本编码查询APP文本
     * 
     * @param code
     * @param handler
     */
    public void query(String code, INetDataHandler<AppTextDTO> handler) {
        // The map keeps the code key even when code is null, so the key is always present in what
        // is handed to the engine.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("code", code);
        engine.callPRCWithHandler(INTERFACE_QUERY, false, param, null, handler);
    }

    /**
     * 获取常见问题
     * @param handler
     */
    public void getCommonProblems(INetDataHandler<List<AppTextDTO>> handler) {
        // Both the parameter map and the form map are null because this request takes no input.
        engine.callPRCWithHandler(HELPS, false, null, null, handler);
    }
    
    /**
     * 点赞
     * @param appTextId    问题id
     * @param handler
     */
    public void upvoteHelp(Long appTextId, INetDataHandler<BaseType> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("appTextId", appTextId);
        // The up and down vote requests differ only in path; both send the question id under the
        // key appTextId, and a null id is still put in the map.
        engine.callPRCWithHandler(UPVOTE, false, param, null, handler);
    }
    
    /**
     * 踩
     * @param appTextId    问题id
     * @param handler
     */
    public void downvoteHelp(Long appTextId, INetDataHandler<BaseType> handler) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("appTextId", appTextId);
        engine.callPRCWithHandler(DOWNVOTE, false, param, null, handler);
    }

}
