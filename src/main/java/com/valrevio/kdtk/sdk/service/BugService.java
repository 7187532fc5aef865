/*
 * Fetches project information and submits bug reports through the engine; getProjectInfo sends no
 * parameters, while submitBug posts the BugDTO itself as the body with no form parameters.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BugDTO;
import com.yt.ytdeep.client.dto.ProjectInfoDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

public class BugService extends BaseRPCService {

	/** 获取项目信息 */
	public static final String GET_PROJECT_INFO = "/bugservice/projectinfo.do";
	/** 提交bug信息 */
	public static final String SUBMIT_BUG = "/bugservice/submit.do";
	
	/**
	 * 获取项目信息
	 * 
	 * @param handler
	 */
	public void getProjectInfo(INetDataHandler<ProjectInfoDTO> handler) {
		// true is passed here, false for the submission below.
		engine.callPRCWithHandler(GET_PROJECT_INFO, true, null, null, handler);
	}
	
	/**
	 * 提交bug信息
	 * @param bugInfo 	
	 * @param handler
	 */
	public void submitBug(BugDTO bugInfo, INetDataHandler<BaseType> handler) {
		engine.callPRCWithHandler(SUBMIT_BUG, false, bugInfo, null, handler);
	}
}
