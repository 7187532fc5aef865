/*
 * Wraps remote calls for notes: saving or updating a UserNoteDTO, and fetching the notes that
 * changed for a book. Both go through the inherited engine, with results sent to an
 * INetDataHandler. Unlike the sibling services, its paths are instance fields. saveOrUpdate and
 * syncList use the absolute paths, not the field that initOther rewrites.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.yt.ytdeep.client.dto.UserNoteSyncDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.Map;

public class UserNoteService extends BaseRPCService{
	//新增用户知识点
	public String INTERFACE_ADD_OR_UPDATE = "addOrUpdate.do";
	//查询用户知识点
	public String INTERFACE_QUERYPAGEBYQUERY = "queryPageByQuery.do";
	public String SAVE_OR_UPDATE = "/usernoteservice/saveorupdate.do";
	public String SYNC_LIST = "/usernoteservice/synclist.do";
	
	@Override
	public void initOther(RPCEngine engine) {
		INTERFACE_ADD_OR_UPDATE = serviceName + INTERFACE_UPDATE;
	}
	
	public UserNoteService(){}
	public UserNoteService(RPCEngine engine){
		super(engine);
	}

    /**
     * 新增/更新笔记
     * 
     * @param userNoteDTO
     * @param result
     */
    public void saveOrUpdate(UserNoteDTO userNoteDTO, INetDataHandler<BaseType> result) {
		Map<String,String> formParams = new HashMap<String,String>();
		formParams.put("unToast", "1");
		engine.callPRCWithHandler(SAVE_OR_UPDATE, false, userNoteDTO,formParams, result);
    }

    /**
     * 查询笔记列表（最新）
     * 
     * @param bookId
     * @param result
     */
    public void syncList(Long bookId,Long lastSyncTime, INetDataHandler<UserNoteSyncDTO> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // lastSyncTime is optional: when it is null the key is left out entirely rather than sent
        // as null.
        if(lastSyncTime!=null){
        	params.put("lastSyncTime", lastSyncTime);
        }
		// As in saveOrUpdate, a separate form map carries unToast=1 alongside the query
		// parameters.
		Map<String,String> formParams = new HashMap<String,String>();
		formParams.put("unToast", "1");
		engine.callPRCWithHandler(SYNC_LIST, false, params, formParams, result);
    }
}
