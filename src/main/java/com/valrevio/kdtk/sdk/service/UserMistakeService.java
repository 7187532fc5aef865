package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserMistakeDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserMistakeService extends BaseRPCService {
	

	//基于某个知识点试题错题
	public static String INTERFACE_QUERY_BY_CHANNEL = "queryByChannel.do";
	//删除错题
	public static String INTERFACE_DELETE = "del.do";
	//错题列表
	public static String INTERFACE_LIST = "list.do";
	/**
	 * The paths are static, so they are prefixed once, by the first instance; later instances
	 * (a new engine, a restarted application) find them done.
	 */
	private static boolean pathsPrefixed;

	@Override
	public void initOther(RPCEngine engine) {
		if (pathsPrefixed) {
			return;
		}
		pathsPrefixed = true;
		// Paths are static and rewritten in place, so they are prefixed once per process.
		INTERFACE_QUERY_BY_CHANNEL = serviceName + INTERFACE_QUERY_BY_CHANNEL;
		INTERFACE_DELETE = serviceName + INTERFACE_DELETE;
		INTERFACE_LIST = serviceName + INTERFACE_LIST;
	}
	
	public UserMistakeService(){
		super();
	}
	
	public UserMistakeService(RPCEngine engine) {
		super(engine);
	}
	
	public void queryByChannel(Long channelId,BaseNetCallBack<List<Long>> examItemList){
		// The channel id is sent as a Long, not a string.
		Map<String,Long> param = new HashMap<>();
		param.put("channelId", channelId);
		engine.callPRC(INTERFACE_QUERY_BY_CHANNEL,param, false, null, examItemList);
	}

	public void delItem(Long itemId,INetDataHandler<BaseType> result){
		Map<String,String> param = new HashMap<>();
		// A null itemId is sent as the text "null", because of the string concatenation.
		param.put("itemId", ""+itemId);
		engine.callPRCWithHandler(INTERFACE_DELETE,false, param, result);
	}

	public void queryList(int curPage, int pageSize, INetDataHandler<List<UserMistakeDTO>> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
        // curPage is sent under the key pageNo.
        params.put("pageNo", curPage);
        params.put("pageSize", pageSize);
		engine.callPRCWithHandler(INTERFACE_LIST,false, params, result);
	}

}
