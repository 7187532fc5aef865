package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.ClickReadDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.Map;

/**
 * Click-read books: a book's click-read content (catalog, pages and the tracks on each page).
 */
public class ClickReadService extends BaseRPCService {

	public static String GET_CLICKREAD = "/clickreadservice/clickread.do";
	public static String QUERY_DTO_BY_BOOK_ID = "/clickreadservice/querydtobybookid.do";

	/**
	 * The click-read content of the book; instanceId names the service instance the reader was
	 * opened from and is sent only when given.
	 */
	public void getClickRead(Long bookId, String instanceId, INetDataHandler<ClickReadDTO> result) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bookId", bookId);
		if (instanceId != null) {
			param.put("instanceId", instanceId);
		}
		engine.callPRCWithHandler(GET_CLICKREAD, false, param, result);
	}

	/**
	 * The click-read content of the book, answered first from the http cache when isCache is true.
	 */
	public void querydtobybookid(Long bookId, boolean isCache, INetDataHandler<ClickReadDTO> result) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bookId", bookId);
		engine.callPRCWithHandler(QUERY_DTO_BY_BOOK_ID, isCache, param, result);
	}
}
