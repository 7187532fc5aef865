/*
 * Requests banner lists for different screen locations from two list endpoints. The methods differ
 * only in the locations value they send, any book keys they add, and the engine flag: false for
 * the poster and main list, true for the category and book-detail banners, and chosen by the
 * caller for the home banner.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.QueryBase;
import com.ralriro.entity.dataobject.BaseDTO;
import com.yt.ytdeep.client.dto.BannerDTO;
import com.yt.ytdeep.client.dto.BookBannerDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 〈一句话功能简述〉 轮播广告
 * 
 * 
 */
public class ValnevelBannerService extends BaseRPCService<BaseDTO, QueryBase> {

    public static String BANNER_SERVICE     = "/bannerservice/list.do";
    
    public static String BOOKBANNER_SERVICE = "/bookbannerservice/list.do";

    /**
     * Splash Screen广告 请求轮播广告 广告ID
     */
    public void requestPoster(INetDataHandler<List<BannerDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // String.valueOf turns the location constant into text, so locations goes out as a string
        // here, as in list below.
        params.put("locations", String.valueOf(BannerDTO.BANNER_LOCATION_INIT_AD));
        engine.callPRCWithHandler(BANNER_SERVICE, false, params, result);
    }

    /**
     * 轮播广告列表
     */
    public void list(INetDataHandler<List<BannerDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Several locations are requested at once as a single comma-separated string.
        params.put("locations", "11,21,22,23,24");
        engine.callPRCWithHandler(BANNER_SERVICE, false, params, result);
    }

    /**
     * 图书分类广告
     */
    public void classifyBanner(INetDataHandler<List<BannerDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Here the constant is put in as it is, without the String.valueOf conversion used by
        // requestPoster.
        params.put("locations", BannerDTO.BANNER_LOCATION_CATEGORY);
        engine.callPRCWithHandler(BANNER_SERVICE, true, params, result);
    }
    
    
    /**
     * 详情页界面广告
     * */
    public void bookDetailBRBanner(Long bookId,String bookIdSign, INetDataHandler<List<BookBannerDTO>> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("bookId", bookId);
    	// bookIdSign is sent next to bookId; this is the only request that uses the book banner
    	// path.
    	params.put("bookIdSign", bookIdSign);
    	params.put("locations", BookBannerDTO.BOOKBANNER_LOCATION_BOOKRECOMMEND);
    	engine.callPRCWithHandler(BOOKBANNER_SERVICE, true, params, result);
    }
    
    
    /**
     * 首页广告
     * 
     * */
    public void homeRecommendBanner(boolean useCache,INetDataHandler<List<BannerDTO>> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("locations", BannerDTO.BANNER_LOCATION_RECOMMEND);
    	// useCache is forwarded unchanged as the engine flag.
    	engine.callPRCWithHandler(BANNER_SERVICE, useCache, params, result);
    }
}
