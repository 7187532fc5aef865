package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.UserDeadlineDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.List;

/**
 * RPC client for the user deadline endpoints; the paths only work once initOther has prefixed
 * them.
 */
public class UserDeadlineService extends BaseRPCService{

	//查询年级时间
	public static String INTERFACE_DEALLINE="dealline.do";
	//查询所有年级时间
	public static String INTERFACE_DEALLINES="deadlines.do";

	public UserDeadlineService(){}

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
		// The shared static paths are rewritten in place.
		INTERFACE_DEALLINE=serviceName+INTERFACE_DEALLINE;
		INTERFACE_DEALLINES=serviceName+INTERFACE_DEALLINES;
		
	}

	public UserDeadlineService(RPCEngine engine){
		super(engine);
	}
	
	/**
	 * 查询当前用户,当前班级的结束时间 
	 * @param result
	 */
	public void querydealLine(BaseNetCallBack<UserDeadlineDTO> result){
		// No parameters are sent; the server works from the current user.
		engine.callPRC(INTERFACE_DEALLINE, null, false, null, result);
	}
	
	
	public void querydealLines(INetDataHandler<List<UserDeadlineDTO>> result){
		// Same path family as querydealLine, but it returns every deadline as a list.
		engine.callPRCWithHandler(INTERFACE_DEALLINES, false, null, result);
	}
}
