/*
 * Wraps the resource endpoints of the RPC engine inherited from BaseRPCService: each method packs
 * its arguments into a parameter map and hands it, with the caller's handler, to
 * engine.callPRCWithHandler, so results arrive only through that handler. The lookup calls
 * (queryMyResource, addResource, detail) use the four-argument overload. The play-related calls
 * (queryViewCount, play, getTrueUrl, showAd) use the five-argument overload, which also takes a
 * second form map holding unToast=1. No state is kept between calls apart from the engine.
 */
package com.valrevio.kdtk.sdk.service;

import android.text.TextUtils;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ResPlayDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceService extends BaseRPCService {
    /**
     * These paths are complete and final, and the class has no initOther override, so the paths
     * are sent exactly as written. This differs from services that prepend serviceName at init
     * time.
     */
    private static final String INTERFACE_QUERY_MY = "/resourceservice/selres.do";
    private static final String INTERFACE_ADD_RES = "/resourceservice/addresstocr.do";
    private static final String INTERFACE_DETAIL = "/resourceservice/detail.do";
    public static final String QUERY_VIEW_COUNT = "/resourceservice/queryviewcount.do";
    public static final String PLAY = "/resourceservice/play.do";
    /**
     * 获取真实播放地址
     */
    public static final String PLAY_V3 = "/resourceservice/play/v3.do";
    public static final String SHOW_AD = "/resourceservice/showad.do";


    public ResourceService() {
    }

    public ResourceService(RPCEngine engine) {
        super(engine);
    }

    public void queryMyResource(String keywords, Integer type, INetDataHandler<List<ResourceDTO>> handler) {

        Map<String, String> param = new HashMap<>();
        // TextUtils.isEmpty is true for both null and "", so an absent or blank keyword leaves the
        // title key out of the request entirely rather than sending an empty filter.
        if (!TextUtils.isEmpty(keywords)) {
            param.put("title", keywords);
        }

        if (type != null) {
            // The Integer is turned into text by string concatenation, because this map holds only
            // strings; for example, type 3 is sent as "3".
            param.put("type", "" + type);
        }

        engine.callPRCWithHandler(INTERFACE_QUERY_MY, false, param,
            handler);
    }


    public void addResource(Long crid, String resids,
                            final INetDataHandler<BaseType> handler) {
        Map<String, String> param = new HashMap<>();
        if (crid != null) {
            // A null crid is skipped instead of being sent as "null". For example, crid 42 is sent
            // as crid=42, and resids is passed through unchanged under the key residstr.
            param.put("crid", "" + crid);
        }
        if (!TextUtils.isEmpty(resids)) {
            param.put("residstr", resids);
        }
        engine.callPRCWithHandler(INTERFACE_ADD_RES, false, param, handler);
    }

    public void detail(Long resId, String resIdSign,
                       INetDataHandler<ResourceDTO> handler) {
        // This map is typed Object, so the Long id goes in as is. HashMap accepts null values, so
        // a null resId or resIdSign is still placed in the map.
        Map<String, Object> param = new HashMap<>();
        param.put("resId", resId);
        param.put("resIdSign", resIdSign);

        // Unlike the other resource calls, detail and queryViewCount pass true as the second
        // argument to the engine.
        engine.callPRCWithHandler(INTERFACE_DETAIL, true, param, handler);
    }

    /**
     * 查看播放量
     *
     * @param resId
     * @param resIdSign
     * @param handler
     */
    public void queryViewCount(Long resId, String resIdSign,
                       INetDataHandler<BaseType> handler) {

        Map<String, Object> param = new HashMap<>();
        param.put("resId", resId);
        param.put("resIdSign", resIdSign);

        // The form map is separate from the business parameters, so unToast=1 travels apart from
        // resId and resIdSign.
        Map<String, String> formParams = new HashMap<>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(QUERY_VIEW_COUNT, true, param, formParams, handler);
    }

    /**
     * 记录播放量
     *
     * @param resId
     * @param resIdSign
     * @param result
     */
    public void play(Long resId, String resIdSign, INetDataHandler<BaseType> result) {

        Map<String, Object> param = new HashMap<>();
        param.put("resId", resId);
        param.put("resIdSign", resIdSign);
        Map<String, String> formParams = new HashMap<>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(PLAY, false, param, formParams, result);
    }

    /**
     * 获取真实播放地址
     *
     * @param resId      资源id
     * @param resIdSign  resId加密串
     * @param action     动作
     * @param whiteHosts 白名单host
     * @param blackHosts 黑名单host
     */
    public void getTrueUrl(Long resId,
                           String resIdSign,
                           String action,
                           String whiteHosts,
                           String blackHosts,
                           INetDataHandler<ResPlayDTO> result) {

        Map<String, Object> param = new HashMap<>();
        param.put("resId", resId);
        param.put("resIdSign", resIdSign);
        // All five values are put in the map without null checks, so whiteHosts and blackHosts may
        // be null when the caller has no host list.
        param.put("action", action);
        param.put("whiteHosts", whiteHosts);
        param.put("blackHosts", blackHosts);
        Map<String, String> formParams = new HashMap<>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(PLAY_V3, false, param, formParams, result);
    }

    /**
     * 广告显示次数+1
     *
     * @param bookId
     * @param result
     */
    public void showAd(Long bookId, INetDataHandler<BaseType> result) {

        Map<String, Object> param = new HashMap<>();
        // Only bookId is sent. The handler receives a BaseType, so there is no typed payload for
        // the caller to read.
        param.put("bookId", bookId);
        Map<String, String> formParams = new HashMap<>();
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(SHOW_AD, false, param, formParams, result);

    }
}
