/*
 * Fetches the spoken content for one book by sending bookId to a fixed clickreadspoken path. The
 * SpokenDTO result is delivered only through the supplied handler.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.SpokenDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.Map;

public class SpokenService extends BaseRPCService {
	
	public static String GET_SPOKEN = "/spokenservice/clickreadspoken.do";
	
	public void getSpoken(Long bookId, INetDataHandler<SpokenDTO> result) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bookId", bookId);
		engine.callPRCWithHandler(GET_SPOKEN, true, param, result);
	}

}
