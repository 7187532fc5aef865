/*
 * Turns feedback requests into parameter maps and hands each map to the inherited engine, which
 * makes the remote call and reports back through the caller's handler. Listing sends a
 * conversation id and a last-seen id. Sending copies the fields of a local UserSuggestion record
 * and adds the current device token. Both calls pass false and null for the engine's other two
 * arguments.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.push.DeviceTokenProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户意见反馈服务
 */
public class UserSuggestionService extends BaseRPCService {

	/**
	 * 查询列表
	 */
	public static final String GET_SUGGESTION_LIST = "/usersuggestionservice/list.do";
	/**
	 * 发送反馈
	 */
	public static final String SEND_SUGGESTION = "/usersuggestionservice/send.do";

	/**
	 * 获取反馈列表
	 * 
	 * @param converId
	 * @param lastId
	 * @param handler
	 */
	public void getSuggestionList(Long converId, Long lastId, INetDataHandler<List<UserSuggestionDTO>> handler) {
		Map<String, Object> param = new HashMap<String, Object>();
		// Both keys are set even when an id is null, because HashMap keeps null values.
		param.put("converId", converId);
		param.put("lastId", lastId);
		engine.callPRCWithHandler(GET_SUGGESTION_LIST, false, param, null, handler);
	}

	/**
	 * 发送反馈
	 *
	 * @param suggestion
	 * @param handler
	 */
	public void sendSuggestion(UserSuggestion suggestion, INetDataHandler<UserSuggestionDTO> handler) {

		Map<String, Object> param = new HashMap<String, Object>();
		// The null test runs first so that unboxing in the comparison cannot throw. A null, zero
		// or negative id leaves converId out, so a suggestion with id 0 is sent with no
		// conversation.
		if (suggestion.getConversationId() != null && suggestion.getConversationId() > 0) {
			param.put("converId", suggestion.getConversationId());
		}
		param.put("deviceToken", DeviceTokenProvider.getDeviceToken());
		param.put("content", suggestion.getContent());
		param.put("contentType", suggestion.getContentType());
		param.put("type", suggestion.getType());
		param.put("bookid", suggestion.getBookId());
		param.put("resId", suggestion.getResId());
		param.put("crId", suggestion.getCrId());
		param.put("contact", suggestion.getContact());
		param.put("reply", suggestion.getReply());
		param.put("extendInfo", suggestion.getExtendInfo());
		param.put("entityType", suggestion.getEntityType());
		engine.callPRCWithHandler(SEND_SUGGESTION, false, param, null, handler);
	}

}
