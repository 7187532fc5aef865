/*
 * Sends lesson requests: the user's lessons, details, joining, join checks, view counts, removal,
 * recommendations, id lookups and search. Each one builds a parameter map and makes a single
 * callPRCWithHandler call on the inherited engine, and the reply goes to the caller's handler.
 * Only list and detail let the caller choose the engine's boolean flag, by passing their isCache
 * argument through; the other methods fix it per call. The class declares no constructors, so it
 * has only the implicit no-argument one.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LessonService extends BaseRPCService {

	/**
	 * Private paths can be reached only through this class's methods; public static ones such as
	 * DETAIL can be read or reassigned from outside and are shared by all instances.
	 */
	private static String LIST = "/lessonservice/mylessons.do";

	public static String DETAIL = "/lessonservice/detail.do";
	
	private static String IS_JOIN = "/lessonservice/isjoin.do";

	private static String VIEW_NUM = "/lessonservice/viewnum.do";

	private static String REMOVE_LESSON = "/lessonservice/removelesson.do";

	private static String RECOMMENDS = "/lessonservice/recommends.do";

	private static String RECOMMEND_BOOKS = "/lessonservice/recommendbooks.do";

	public static String GET_LESSON_LIST_BY_IDS = "/lessonservice/ids.do";

    public static String VIEW_NUMS= "/lessonservice/viewNums.do";

	public static String SEARCH_LESSONS = "/lessonservice/querylist.do";

	/**
	 * JOIN_LESSON is the only per-instance path field; every other path here is static.
	 */
	private String JOIN_LESSON = "/lessonservice/joinlesson.do";

	public void list(Long userId, boolean isCache, INetDataHandler<List<LessonDTO>> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("userId", userId);
		engine.callPRCWithHandler(LIST, isCache, params, result);
	}

	public void detail(long lessonId, boolean isCache,INetDataHandler<LessonDTO> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("lessonId", lessonId);
		engine.callPRCWithHandler(DETAIL, isCache, params, result);
	}

	public void joinLesson(long lessonId, INetDataHandler<BaseType> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("lessonId", lessonId);
		engine.callPRCWithHandler(JOIN_LESSON, false, params, result);
	}

	public void isJoin(long lessonId, Long userId, INetDataHandler<BaseType> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("lessonId", lessonId);
		params.put("userId", userId);
		engine.callPRCWithHandler(IS_JOIN, true, params, result);
	}

	public void viewNum(long lessonId, INetDataHandler<BaseType> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("lessonId", lessonId);
		engine.callPRCWithHandler(VIEW_NUM, true, params, result);
	}

    public void viewNums(String lessonIds, INetDataHandler<Map<String, Object>> result) {
        Map<String, String> params = new HashMap<String, String>();
        // Several lesson ids travel as one string under ids; the reply is a map from string keys
        // to values.
        params.put("ids", lessonIds);
        engine.callPRCWithHandler(VIEW_NUMS, false, params, result);
    }

	public void removeLesson(Long lessonId, INetDataHandler<BaseType> result) {
		Map<String, Long> params = new HashMap<String, Long>();
		params.put("lessonId", lessonId);
		// Removal passes true as the flag, as do isJoin, viewNum, recommends, getLessonListByIds
		// and getRecommendBooks; joinLesson, viewNums and searchLessons pass false.
		engine.callPRCWithHandler(REMOVE_LESSON, true, params, result);
	}

	public void recommends(Long userId, Long targetId, Integer targetType, INetDataHandler<List<LessonDTO>> result) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("targetId", targetId);
		params.put("targetType", targetType);
		engine.callPRCWithHandler(RECOMMENDS, true, params, result);
	}

	public void getLessonListByIds(String ids, INetDataHandler<List<LessonDTO>> result) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ids", ids);
		engine.callPRCWithHandler(GET_LESSON_LIST_BY_IDS, true, params, result);
	}

	/**
	 * Books recommended with a lesson (shown after the lesson was bought).
	 */
	public void getRecommendBooks(Long lessonId, INetDataHandler<List<BookDTO>> result) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("lessonId", lessonId);
		engine.callPRCWithHandler(RECOMMEND_BOOKS, true, params, result);
	}

	/**
	 * Lessons whose name holds the text, or those of a category (catId; the name is then not sent),
	 * in the order orderBy names ("hot": most viewed first, "new": newest first), one page of them.
	 */
	public void searchLessons(String name, Long catId, String orderBy, int pageNo, int pageSize,
			INetDataHandler<List<LessonDTO>> result) {
		Map<String, Object> params = new HashMap<String, Object>();
		// When both catId and name are given, only catId is sent; with a null catId, name is put
		// even if it is null.
		if (catId != null) {
			params.put("catId", catId);
		} else {
			params.put("name", name);
		}
		// A null or empty orderBy leaves the key out altogether.
		if (orderBy != null && orderBy.length() > 0) {
			params.put("orderBy", orderBy);
		}
		// pageNo and pageSize are boxed Integers and are sent with every search.
		params.put("pageNo", pageNo);
		params.put("pageSize", pageSize);
		engine.callPRCWithHandler(SEARCH_LESSONS, false, params, result);
	}
}
