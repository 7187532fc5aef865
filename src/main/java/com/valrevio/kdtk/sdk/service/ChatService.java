package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatService extends BaseRPCService {

	/**
	 * These hold bare names until initOther adds the serviceName prefix. Each later initOther call
	 * prefixes them again.
	 */
	public static String INTERFACE_PUSH = "push.do";
	public static String INTERFACE_PULL = "pull.do";
	public static String INTERFACE_ACK = "ack.do";

	public ChatService() {
	}

	public ChatService(RPCEngine engine) {
		super(engine);
	}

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
		INTERFACE_PUSH = serviceName + INTERFACE_PUSH;
		INTERFACE_PULL = serviceName + INTERFACE_PULL;
		INTERFACE_ACK = serviceName + INTERFACE_ACK;
	}

	/**
	 * 推送消息
	 * 
	 * @param dbid
	 * @param touid
	 * @param msgType
	 * @param msgBody
	 */
	public void push(long dbid, long touid, int msgType, String msgBody, BaseNetCallBack<Map<String, String>> callBack) {
		ChatDTO chatDTO = new ChatDTO();
		// dbid is sent as the message tag, not as its id.
		chatDTO.setTag(dbid);
		chatDTO.setToUserId(touid);
		chatDTO.setContent(msgBody);
		chatDTO.setType(msgType);
		engine.callPRC(INTERFACE_PUSH, chatDTO, false, null, callBack);
	}

	/**
	 * 拉取消息
	 * 
	 * @param status
	 * @param callBack
	 */
	public void pull(int status, BaseNetCallBack<List<ChatDTO>> callBack) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("status", status + "");
		engine.callPRC(INTERFACE_PULL, map, false, null, callBack);
	}

	/**
	 * 去除已拉取消息标记
	 * 
	 * @param list
	 */
	public void ack(List<ChatDTO> list) {
		Map<String, String> map = new HashMap<String, String>();
		StringBuilder sb = new StringBuilder();
		// Joins message ids with commas, with no trailing comma. For example, ids 3, 7 and 9 give
		// "3,7,9". An empty list sends an empty string, and a null list throws.
		for (ChatDTO dto : list) {
			if (sb.length() > 0) {
				sb.append(",");
			}

			sb.append(dto.getId());
		}
		map.put("ids", sb.toString());
		// A null callback is passed, so the outcome of the ack never reaches the caller.
		engine.callPRC(INTERFACE_ACK, map, false, null, null);
	}
}
