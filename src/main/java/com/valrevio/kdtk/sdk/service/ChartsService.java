package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.List;

public class ChartsService extends BaseRPCService {

	/**
	 * These hold bare names until initOther adds the serviceName prefix. Each later initOther call
	 * prefixes them again.
	 */
	public static String INTERFACE_TOTALRIGHTTOP = "totalrighttop.do";
	public static String INTERFACE_TODAYTOP = "todaytop.do";
	public static String INTERFACE_CONTINUETOP = "continuetop.do";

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
		INTERFACE_TOTALRIGHTTOP = serviceName + INTERFACE_TOTALRIGHTTOP;
		INTERFACE_TODAYTOP = serviceName + INTERFACE_TODAYTOP;
		INTERFACE_CONTINUETOP = serviceName + INTERFACE_CONTINUETOP;
	}

	/**
	 * 获取排行榜
	 * 
	 * @param type
	 *            trt累计答对数，tt 今日首末，ct 连续答对数
	 * @param chartsList
	 */
	public void rankinglist(String type,
			BaseNetCallBack<List<ChartsDTO>> chartsList) {
		// A null type throws NullPointerException. Any code other than "trt", "tt" or "ct" sends
		// no request, so chartsList is never called.
		if (type.equals("trt")) {
			engine.callPRC(INTERFACE_TOTALRIGHTTOP, null, false, null,
					chartsList);
		} else if (type.equals("tt")) {
			engine.callPRC(INTERFACE_TODAYTOP, null, false, null, chartsList);
		} else if (type.equals("ct")) {
			engine.callPRC(INTERFACE_CONTINUETOP, null, false, null, chartsList);
		}
	}

	/**
	 * 获取排行榜
	 * 
	 * @param type
	 *            0 累计答对数，1 今日首末，2 连续答对数
	 * @param result
	 */
	public void rankinglist(int type, INetDataHandler<List<ChartsDTO>> result) {
		// Any value other than 0, 1 or 2 sends no request, so the handler is never called.
		if (type == 0) {
			engine.callPRCWithHandler(INTERFACE_TOTALRIGHTTOP, false, null,
					result);
		} else if (type == 1) {
			engine.callPRCWithHandler(INTERFACE_TODAYTOP, false, null, result);
		} else if (type == 2) {
			engine.callPRCWithHandler(INTERFACE_CONTINUETOP, false, null,
					result);
		}
	}

	public ChartsService() {
	}
	
	public ChartsService(RPCEngine engine) {
		super(engine);
	}
}
