/*
 * Gathers the client's book requests: shelf management, searches by name, category or ISBN,
 * several detail and recommendation lookups, service lists, paged click-read lists and batch
 * download addresses. Most methods build a parameter map, sometimes a separate form map, and hand
 * both with a fixed static path to the inherited engine; results come back only through the
 * handler. The boolean passed second varies by call, and in queryBookDetail it is the caller's
 * isCache, which also decides whether unToast=1 is sent.
 */
package com.valrevio.kdtk.sdk.service;

import android.text.TextUtils;

import com.android.volley.Request;
import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.BookDTO;
import com.yt.ytdeep.client.dto.BookHomeDetailDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.LessonDTO;
import com.yt.ytdeep.client.dto.UserBookDetailDTO;
import com.yt.ytdeep.client.dto.UserServiceInstanceDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 〈一句话功能简述〉 图书服务
 * 
 * 
 */
public class BookService extends BaseRPCService {

    public static String INTERFACE_AR_MYBOOKS              = "/bookservice/myarbooks.do";

    public static String INTERFACE_AR_ADD_BOOKS            = "/bookservice/addtomybooks.do";

    public static String INTERFACE_AR_DEL_BOOKS            = "/bookservice/delmyviewbooks.do";

    /**
     * Shared by the name, category and ISBN searches; only the keys sent tell them apart.
     */
    public static String INTERFACE_SEARCH_BOOKS            = "/bookservice/querylist.do";

    /**
     * 我的书架数据接口
     */
    public static String INTERFACE_QUERY_MYBOOKS           = "/userbooksservice/books.do";

    /**
     * 图书详情基本信息接口
     */
    public static String INTERFACE_QUERY_BOOK_DETAIL       = "/userbooksservice/bookdetail.do";

    /**
     * 删除我的书架数据接口
     */
    public static String INTERFACE_DELETE_MYBOOKS          = "/userbooksservice/delmyviewbooks.do";

    /**
     * 获取热门搜索词
     */
    public static String SEARCH_BOOKS_HOT_KEYWORDS         = "/bookservice/hotkeywords.do";

    /**
     * 图书详情基本信息接口
     */
    public static String INTERFACE_QUERY_BOOK_DETAIL_V2     = "/userbooksservice/bookdetail/v2.do";

    /**
     * 查询书本章节信息
     */
    public static String INTERFACE_QUERY_BOOK_SECTIONS      = "/userbooksservice/booksections.do";

    /**
     * 查询图书相关信息
     */
    public static String INTERFACE_QUERY_BOOK_RECOMMEND     = "/bookservice/recommend.do";
    /** 图书推荐的课程 */
    public static String RECOMMEND_LESSONS = "/bookservice/recommendlessons.do";

    public static String BOOK_DETAIL_V4                 = "/bookservice/bookdetail/v4.do";

    public static String SERVICE_LIST                   = "/bookservice/servicelist.do";
    
    /** 按照图书id和ISBN查询图书列表 */
    public static String QUERY_BY_IDS = "/bookservice/querybyids.do";
    
    /** 图书首页详情 */
    private static String BOOK_DETAIL = "/bookservice/bookhomedetail.do";
    
    /** 最新点读图书列表 */
    public static String CLICKREAD_LIST = "/bookservice/clickreadlist.do";
   
    /** 批量下载接口 */
    public static String BATCH_DOWNLOAD_URL = "/bookservice/batchdownurl.do";
    
    public BookService() {
    }

    public BookService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 获取服务列表
     */
    public void serviceList(Long bookId, INetDataHandler<List<UserServiceInstanceDTO>> result) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // bookId is a boxed Long, so a null id is put in the map as it is.
        engine.callPRCWithHandler(SERVICE_LIST, true, params, result);
    }

    /**
     * 获取我的点读书
     */
    public void queryMyArBooks(INetDataHandler<List<BookDTO>> handler) {
        engine.callPRCWithHandler(INTERFACE_AR_MYBOOKS, false, null, handler);
    }

    /**
     * 添加点读书
     */
    public void addMyArBooks(long bookId, INetDataHandler<BaseType> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The add and remove requests send the book under the key id rather than bookId.
        params.put("id", bookId);
        engine.callPRCWithHandler(INTERFACE_AR_ADD_BOOKS, false, params, handler);

    }

    /**
     * 移除点读书
     */
    public void delMyArBooks(long bookId, INetDataHandler<BaseType> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", bookId);
        engine.callPRCWithHandler(INTERFACE_AR_DEL_BOOKS, false, params, handler);
    }

    public void searchBooksByName(String name, String orderType, Long catId, int pageNo, int pageSize, INetDataHandler<List<BookDTO>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // catId wins over name: with catId=5 and name "math", the request carries catId=5, pageNo
        // and pageSize and no name at all; name is sent only when catId is null.
        if (catId != null) {
            params.put("catId", catId);
        } else {
            params.put("name", name);
        }
        // orderType is left out when it is null or empty, so no ordering key is sent then.
        if(!TextUtils.isEmpty(orderType))
            params.put("orderType", orderType);
        // The paging values are always sent, since they are primitive ints and cannot be absent.
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_SEARCH_BOOKS, false, params, handler);
    }

    public void searchBooksByName(String name, int pageNo, int pageSize, INetDataHandler<List<BookDTO>> handler) {
        // Passes null for orderType and catId, so this overload always runs a plain name search
        // with no ordering.
        searchBooksByName(name, null, null, pageNo, pageSize, handler);
    }

    public void searchBooksByISBN(String isbn, INetDataHandler<List<BookDTO>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only isbn is sent, with no paging, to the same path as the name search.
        params.put("isbn", isbn);
        engine.callPRCWithHandler(INTERFACE_SEARCH_BOOKS, false, params, handler);
    }

    /**
     * 获取我的电子书
     */
    public void queryMyBooks(Long userId, INetDataHandler<List<BookDTO>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        engine.callPRCWithHandler(INTERFACE_QUERY_MYBOOKS, false, params, handler);
    }

    /**
     * 获取图书详情
     */
    public void queryBookDetail(long bookId, Long chapterId, boolean isCache,
            INetDataHandler<UserBookDetailDTO> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        // A chapter id that is null, 0 or negative is dropped; only a positive id is sent.
        if (chapterId != null && chapterId > 0L) {
            params.put("chapterId", chapterId);
        }
        Map<String, String> formMap = null;
        // The form map stays null unless isCache is true, so a non-cached request sends no form
        // parameters at all.
        if (isCache) {
            formMap = new HashMap<String, String>();
            formMap.put("unToast", "1");
        }
        // isCache drives both the engine flag and, through formMap, whether unToast is sent.
        engine.callPRCWithHandler(INTERFACE_QUERY_BOOK_DETAIL_V2, isCache, params, formMap, handler);
    }

    /**
     * 删除我的书架书
     */
    public void delMyBooks(List<Long> bookIds, INetDataHandler<BaseType> handler) {
        // The list is joined by StringUtil.listToString and sent through the string overload, so
        // both overloads produce the same bookids parameter.
        delMyBooks(StringUtil.listToString(bookIds), handler);
    }

    /**
     * 删除我的书架书
     */
    public void delMyBooks(String bookIds, INetDataHandler<BaseType> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The key is lower-case bookids, unlike the bookId used by most other calls here.
        params.put("bookids", bookIds);
        engine.callPRCWithHandler(INTERFACE_DELETE_MYBOOKS, false, params, handler);
    }

    /**
     * 获取热门搜索词
     */
    public void searchHotKeywords(INetDataHandler<List<String>> result) {
        engine.callPRCWithHandler(SEARCH_BOOKS_HOT_KEYWORDS, true, null, result);
    }

    /**
     * 图书推荐
     * 
     * @param bookId
     * @param handler
     */
    public void queryBookRecommend(long bookId, INetDataHandler<List<BookDTO>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        Map<String, String> formMap = new HashMap<String, String>();
        formMap.put("unToast", "1");
        // Recommendations here and sections below always send unToast=1 and true, with no way for
        // the caller to change either.
        engine.callPRCWithHandler(INTERFACE_QUERY_BOOK_RECOMMEND, true, params, formMap, handler);
    }

    /**
     * 图书章节
     * 
     * @param bookId
     * @param handler
     */
    public void queryBookSections(long bookId, INetDataHandler<List<CrCodeDTO>> handler) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        Map<String, String> formMap = new HashMap<String, String>();
        formMap.put("unToast", "1");
        engine.callPRCWithHandler(INTERFACE_QUERY_BOOK_SECTIONS, true, params, formMap, handler);
    }
    
    public void bookDetailV4(Long bookId, String version, INetDataHandler<UserBookDetailDTO> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("bookId", bookId);
    	Map<String, String> formParams = new HashMap<String, String>();
        // The version goes as form parameter _ldv only when non-empty; otherwise an empty form map
        // is sent.
        if (!TextUtils.isEmpty(version)) {
            formParams.put("_ldv", version);
        }
    	engine.callPRCWithHandler(BOOK_DETAIL_V4, false, params, formParams, result);
    }
    
    public void bookDetailV4(Long bookId, INetDataHandler<UserBookDetailDTO> result, Request.Priority priority, boolean isBackgroundReq) {
        Map<String, Object> params = new HashMap<String, Object>();
    	params.put("bookId", bookId);
        // This overload sends no version and no form map, but forwards the request priority and
        // the background flag to the engine.
        engine.callPRCWithHandler(BOOK_DETAIL_V4, false, params, result, priority, isBackgroundReq);
    }
    
    /** 批量查询bookId和ISBN，返回图书列表 */
    public void queryByIds(String ids, INetDataHandler<List<BookDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ids", ids);
        // ids is one string passed through unchanged, with no parsing on this side.
        engine.callPRCWithHandler(QUERY_BY_IDS, false, params, result);
    }
   
    /**
     * 图书详情新接口
     * @param bookId
     * @param result
     */
    public void bookhomedetail(Long bookId,INetDataHandler<BookHomeDetailDTO> result){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("bookId", bookId);
 
    	// Uses the private BOOK_DETAIL path and passes true, where bookDetailV4 passes false.
    	engine.callPRCWithHandler(BOOK_DETAIL, true, params, result);
    }
    
    /** 最新点读图书列表 */
    public void getNewestclickReadBookList(int pageNo, int pageSize, INetDataHandler<List<BookDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(CLICKREAD_LIST, false, params, result);
    }
    
    /**
     * 获取图书批量下载的地址
     * @param bookId
     * @param result
     */
    public void getBatchDownloadUrl(Long bookId, INetDataHandler<BaseType> result){
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("bookId", bookId);
    	
    	// The result is typed as BaseType rather than as a list or a DTO.
    	engine.callPRCWithHandler(BATCH_DOWNLOAD_URL, false, params, result);
    }

    /**
     * Lessons recommended with a book (shown after its click-read was bought); lessonId, when
     * given, is left out of them.
     */
    public void getRecommendLessons(Long bookId, Long lessonId, INetDataHandler<List<LessonDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        if (lessonId != null) {
            params.put("lessonId", lessonId);
        }
        // Passes true, like the other recommendation lookups in this class.
        engine.callPRCWithHandler(RECOMMEND_LESSONS, true, params, result);
    }
}
