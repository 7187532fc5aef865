/*
 * Wraps remote calls for favourites: adding and removing them, listing them, checking one target,
 * and listing favourite resources and lessons. Each method packs its arguments into a
 * UserFavoriteDTO or a map and passes them with a path to the inherited engine. The reply reaches
 * a BaseNetCallBack or an INetDataHandler. initOther prefixes three relative paths once with
 * serviceName. INTERFACE_QUERY lives under /resourceservice/, and it and QUERY_LESSON_FAVORITE are
 * absolute and never rewritten.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserFavoriteDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserFavoriteService extends BaseRPCService{
	
	//更新用户收藏接口
	public static String INTERFACE_UPDATE = "update.do";
	//获得用户收藏记录列表
	public static String INTERFACE_LIST = "list.do";

	public static String INTERFACE_ISFAV = "isfav.do";
	//资源收藏列表
	public static String INTERFACE_QUERY = "/resourceservice/favs.do";
	public static String QUERY_LESSON_FAVORITE = "/userfavoriteservice/lessons.do";
	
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
		// The flag is set before the rewrites; without it a second instance would prefix the three
		// paths again.
		pathsPrefixed = true;
		// Only these three relative paths get serviceName.
		INTERFACE_UPDATE = serviceName + INTERFACE_UPDATE;
		INTERFACE_LIST = serviceName + INTERFACE_LIST;
		INTERFACE_ISFAV = serviceName +  INTERFACE_ISFAV;
	}

	public UserFavoriteService(){
		super();
	}

	public UserFavoriteService(RPCEngine engine) {
		super(engine);
	}
	
     /**
     * 网校收藏
     */  
    public void favorite(Long targetId,Integer targetType,Long channelId,String name,BaseNetCallBack<BaseType> result){
    	UserFavoriteDTO dto = new UserFavoriteDTO();
    	dto.setFavType(targetType);
    	dto.setTargetId(targetId);
    	// channelId is stored through setType, while targetType goes to favType.
    	dto.setType(channelId);
    	dto.setName(name);
		// INTERFACE_ADD is not declared in this class, so it is an inherited member, and this
		// initOther does not prefix it.
		engine.callPRC(INTERFACE_ADD,dto,false,null, result);
	}
    
    public void unfavorite(Long targetId,Integer targetType,BaseNetCallBack<BaseType> result){
    	UserFavoriteDTO dto = new UserFavoriteDTO();
    	dto.setTargetId(targetId);
    	dto.setFavType(targetType);
		// Removal posts to the update path, with only targetId and favType set on the DTO.
		engine.callPRC(INTERFACE_UPDATE,dto,false,null, result);
    }

    /**
     * 查询网校收藏
     */
    public void queryList(Integer type,BaseNetCallBack<List<UserFavoriteDTO>> result){
    	Map<String,Object> params = new HashMap<String,Object>();
    	params.put("favType", type);
		engine.callPRC(INTERFACE_LIST,params, false, null, result);
    }
    
    public void queryList(int favType, int curPage, int pageSize, INetDataHandler<List<UserFavoriteDTO>> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
        // The paging values go in as Integer objects, not strings, and curPage is sent under the
        // key pageNo.
        params.put("pageNo", curPage);
        params.put("pageSize", pageSize);
    	params.put("favType", favType);
		engine.callPRCWithHandler(INTERFACE_LIST,false, params, result);
	}
 
	public void queryList(Integer type,INetDataHandler<List<UserFavoriteDTO>> result){
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("favType", type);
		engine.callPRCWithHandler(INTERFACE_LIST,false, params, result);
	}
    /**
     * 查询是否已收藏
     * @param targetId
     * @param result
     */
    public void isfav(Long targetId,Integer favType,BaseNetCallBack<BaseType> result){
    	Map<String,Object> param = new HashMap<>();
    	param.put("targetId", targetId);
    	param.put("favType", favType);
		engine.callPRC(INTERFACE_ISFAV,param, false, null, result);
    }
    
    
    /**
     * 资源收藏接口 view
     * @param handler
     */
	public void queryResourceFavorite(Integer type,int pageNo,int pageSize,INetDataHandler<List<ResourceDTO>> handler) {
		Map<String, Object> query = new HashMap<String, Object>();
		query.put("favType", type);
		query.put("pageNo", pageNo);
		query.put("pageSize", pageSize);
		// This second map is passed to the engine separately from the query map and carries
		// unToast set to "1".
		Map<String, String> formParams = new HashMap<String, String>();
		formParams.put("unToast", "1");
		engine.callPRCWithHandler(INTERFACE_QUERY, false, query, formParams, handler);
	}
	
	/**
     * 查询讲义收藏
     * 
     * @param pageNo
     * @param pageSize
     * @param handler
     */
    public void queryLessonFavorite(Integer type,int pageNo, int pageSize, INetDataHandler<List<LessonDTO>> handler) {
        Map<String, Object> query = new HashMap<String, Object>();
        query.put("favType", type);
        query.put("pageNo", pageNo);
        query.put("pageSize", pageSize);
        // The query keys match the resource list, but there is no form map and the path is already
        // absolute.
        engine.callPRCWithHandler(QUERY_LESSON_FAVORITE, false, query, handler);
    }
}
