package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ExamItemDTO;
import com.yt.ytdeep.client.dto.SearchResultDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 题目服务
 */
public class ExamItemService extends BaseRPCService {


    /** 搜索列表 */
    public static String INTERFACE_SEARCH = "search.do";

    public static String INTERFACE_FAVEXAMITEMS = "favexamitems.do";
    
    public static String INTERFACE_FAVEXAMITEMIDS = "favexamitemids.do";

    public static String NOTE_EXAMITEMS = "/examitemservice/usernoteexamitemids.do";

    public ExamItemService() {
        super();
    }

    public ExamItemService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    /**
     * initOther turns the three relative names into full paths by prepending serviceName. The
     * fields are static, so the result is shared by every instance, and only the first run
     * prefixes them. NOTE_EXAMITEMS already holds a full path and is left alone.
     */
    @Override
    public void initOther(RPCEngine engine) {
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        
        INTERFACE_SEARCH = this.serviceName + INTERFACE_SEARCH;
        INTERFACE_FAVEXAMITEMS = this.serviceName+INTERFACE_FAVEXAMITEMS;
        INTERFACE_FAVEXAMITEMIDS = this.serviceName+INTERFACE_FAVEXAMITEMIDS;
        
    }

    /**
     * 根据id查询题目信息
     * 
     * @param examItemId
     * @param examItemCallBack
     */
    public void getExamItemById(Long examItemId, BaseNetCallBack<ExamItemDTO> examItemCallBack) {
        // The id goes out twice: as the Long id parameter and as the string form field _item_id.
        Map<String, Long> param = new HashMap<String, Long>();
        param.put("id", examItemId);
        Map<String, String> formParam = new HashMap<String, String>();
        formParam.put("_item_id", "" + examItemId);
        engine.callPRC(INTERFACE_QUERY_BYID, param, true, formParam, examItemCallBack);
    }
    
    /**
     * 根据关键字搜索题目
     * @param keyWord
     * @param result
     */
    public void search(String keyWord, BaseNetCallBack<List<SearchResultDTO>> result){
        Map<String, String> param = new HashMap<String, String>();
        param.put("keyword", keyWord);
        engine.callPRC(INTERFACE_SEARCH, param, true, null, result);
    }
    
    /**
     * 获取我的收藏
     * @param channelId 频道id
     * @param result 回调
     */
    public void favexamitems(Long channelId, BaseNetCallBack<List<ExamItemDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", channelId);
        // The favourites calls pass false in the third argument, where getExamItemById and search
        // pass true.
        engine.callPRC(INTERFACE_FAVEXAMITEMS, params, false, null, result);
    }
    
    /**
     * 获取有过笔记的题目 id列表
     * @param channelId 频道id
     * @param result 回调
     */
    public void notexamitems(Object channelId, INetDataHandler<BaseType> result) {
        // channelId is put into the map as given, whatever its runtime type.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", channelId);
        engine.callPRCWithHandler(NOTE_EXAMITEMS, false, params, result);
    }
    
    /**
     * 获取收藏的题目 id列表
     * @param channelId 频道id
     * @param result 回调
     */
    public void favexamitemids(String channelId, BaseNetCallBack<BaseType> result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelId);
        engine.callPRC(INTERFACE_FAVEXAMITEMIDS, params, false, null, result);
    }
}
