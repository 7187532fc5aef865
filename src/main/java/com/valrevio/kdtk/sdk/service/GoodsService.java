/*
 * Requests pages of the goods list from one fixed /goodsservice path, optionally filtered by name,
 * and delivers the GoodsDTO list to the caller's handler.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.GoodsDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐图书
 */
public class GoodsService extends BaseRPCService{
	
	public static String INTERFACE_QUERY_LIST = "/goodsservice/list.do";

	public GoodsService() {
	}

	public GoodsService(RPCEngine engine) {
		super(engine);
	}

	/**
	 * 查询图书列表
	 * @param pageNo
	 * @param pageSize
	 * @param result
	 */
	public void queryList(int pageNo, int pageSize, INetDataHandler<List<GoodsDTO>> result){
		// Page values go out as decimal text, so pageNo 1 becomes "1".
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageSize", "" + pageSize);
		params.put("pageNo", "" + pageNo);
		engine.callPRCWithHandler(INTERFACE_QUERY_LIST, false, params, result);
	}
	
	/**
	 * 查询图书列表
	 * @param pageNo
	 * @param pageSize
	 * @param name
	 * @param result
	 */
	public void queryList(int pageNo, int pageSize, String name, INetDataHandler<List<GoodsDTO>> result){
		Map<String,String> params = new HashMap<String,String>();
		params.put("pageSize", "" + pageSize);
		params.put("pageNo", "" + pageNo);
		// Adds a name filter; a null name is stored as a null entry, not dropped.
		params.put("name", name);
		engine.callPRCWithHandler(INTERFACE_QUERY_LIST, false, params, result);				
	}
}
