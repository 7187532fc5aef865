package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserExtendInfoDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

/**
 * <b>功能说明:用户提分易账号关联用户</b>
 */
public class UserExtendInfoService extends BaseRPCService {

	public static String INTERFACE_QUERY = "query.do";
	
	public static String INTERFACE_UPDATE = "update.do";
	
	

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
		// These statics are shared by all instances, so the prefix is applied once only.
		INTERFACE_QUERY = serviceName + INTERFACE_QUERY;
		INTERFACE_UPDATE = serviceName + INTERFACE_UPDATE;
	}

	public UserExtendInfoService() {
		super();
	}

	public UserExtendInfoService(RPCEngine engine) {
		super(engine);
	}
	
	
	/**
	 * 调用信息查询API获取用户信息.
	 */
	public void query(BaseNetCallBack<UserExtendInfoDTO> result) {
		engine.callPRC(INTERFACE_QUERY, null, false, null, result);
	}

	/**
	 * 调用信息查询API获取用户信息.
	 */
	public void query(INetDataHandler<UserExtendInfoDTO> result) {
		engine.callPRCWithHandler(INTERFACE_QUERY, false, null, result);
	}

	/**
	 * 采用POST方式提交的更新接口.
	 */
	public void update(UserExtendInfoDTO dto, BaseNetCallBack<BaseType> result) {
		// The DTO itself is the request body.
		engine.callPRC(INTERFACE_UPDATE, dto, false, null, result);
	}
	
	/**
	 * 采用POST方式提交的更新接口.
	 */
	public void update(UserExtendInfoDTO dto,INetDataHandler<BaseType> result) {
		// Uses the overload with a form-parameter slot, passed as null here.
		engine.callPRCWithHandler(INTERFACE_UPDATE, false, dto, null, result);
	}

}
