/*
 * Reads the user's purchased books, their codes, home cards and learning progress, and checks
 * whether a book is bought. All endpoints have full fixed paths. Calls that need a book id put it
 * in an Object map, and every result arrives only through the handler.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookStudyProgressDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.HomeCardDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserBooksService extends BaseRPCService {

	public static String BOOKS = "/userbooksservice/books.do";
	public static String BOOKSCRS = "/userbooksservice/bookcrs.do";
	public static String BOOKOWNLIST = "/userbooksservice/buyedlist.do";
	public static String HOME_CARDS = "/userbooksservice/homecards.do";
    public static String BOOK_LEARN_PROGRESS = "/userbooksservice/booklearnprogress.do";
	/** 判断用户是否已购买此课程 */
	public static String ISBUY = "/userbooksservice/isbuy.do";

	
	public void books(INetDataHandler<List<CrCodeDTO>> result){
		engine.callPRCWithHandler(BOOKS, false, null, result);
	}
	
	public void bookscrs(long bookId, INetDataHandler<List<CrCodeDTO>> result){
		Map<String, Object> params = new HashMap<String, Object>();
		// This endpoint takes the lowercase key bookid, while bookLearnProgress and isBuy send
		// bookId.
		params.put("bookid", bookId);
		engine.callPRCWithHandler(BOOKSCRS, false, params, result);
	}
	
	public void bookownlist(INetDataHandler<List<BookDTO>> result) {
		engine.callPRCWithHandler(BOOKOWNLIST, false, null, result);
	}

	public void homeCards(INetDataHandler<List<HomeCardDTO>> callback) {
		engine.callPRCWithHandler(HOME_CARDS, false, null, callback);
	}

    /**
     * 获得书籍学习进度接口
     * @param bookId
     * @param callback
     */
    public void bookLearnProgress(long bookId, INetDataHandler<BookStudyProgressDTO> callback) {
        Map<String, Object> params = new HashMap<>();
        // The primitive long is boxed into the map, so this id can never be null.
        params.put("bookId", bookId);
        engine.callPRCWithHandler(BOOK_LEARN_PROGRESS, false, params, callback);
    }

	/**
	 * 判断用户是否已购买此课程
	 * @param userId
	 * @param bookId
	 * @param result
	 */
	public void isBuy(Long userId, Long bookId, INetDataHandler<BaseType> result){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("bookId", bookId);
		params.put("userId", userId);
		// isBuy is the only call in this class that passes true as the engine's second argument.
		// Both ids are boxed Longs and may be null.
		engine.callPRCWithHandler(ISBUY, true, params, result);
	}

}
