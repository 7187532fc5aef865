/*
 * Wraps two video calls on the inherited engine: a paged list for one type, and the list of
 * categories. Both calls use static paths that initOther prefixes with the service name. A call
 * made before initOther therefore sends the bare file name.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.CategoryDTO;
import com.yt.ytdeep.client.dto.VideoDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频Service
 */
public class VideoService extends BaseRPCService {

	/**
	 * 列表
	 */
	public static String INTERFACE_LIST = "list.do";

	/**
	 * 类型
	 */
	public static String INTERFACE_TYPES = "types.do";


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
		// The first instance's serviceName wins, and a later instance with another name still uses
		// that prefix. For example, the prefix "/v/" gives "/v/list.do" for every instance.
		INTERFACE_LIST = this.serviceName + INTERFACE_LIST;
		INTERFACE_TYPES = this.serviceName + INTERFACE_TYPES;
	}


	public VideoService(RPCEngine engine) {
		super(engine);
	}

	public VideoService() {
	}

	public void list(Long id,int curPage,int pageSize , BaseNetCallBack<List<VideoDTO>> videoDTOs){
		Map<String, Object> params = new HashMap<String, Object>();
		// The id is sent under the key type, and the page number under pageNo.
		params.put("type",id);
		params.put("pageNo",curPage);
		params.put("pageSize",pageSize);
		engine.callPRC(INTERFACE_LIST, params, false, null, videoDTOs);
	}

	public void types(BaseNetCallBack<List<CategoryDTO>> categoryDTOs){
		// This call needs no parameters, so null is passed instead of a map.
		engine.callPRC(INTERFACE_TYPES, null, false, null, categoryDTOs);
	}
}
