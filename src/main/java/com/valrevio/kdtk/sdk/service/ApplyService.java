/*
 * Submits applications and reads back the newest one for a given bizId and bizType, all through
 * the inherited RPC engine. A submission either posts a whole ApplyDTO or builds the fields one by
 * one, and both routes use the same path.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ApplyDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * 〈一句话功能简述〉 申请服务
 */
public class ApplyService extends BaseRPCService {

    public static String INTERFACE_APPLY   = "/applyservice/apply.do";

    public static String QUERY_APPLY       = "/applyservice/queryapply.do";
    
    /**
     * Same path as INTERFACE_APPLY, so apply and applyClass reach one endpoint and differ only in
     * how the request body is built.
     */
    public static String APPLY             = "/applyservice/apply.do";

    public ApplyService() {
    }

    public ApplyService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 提交申请
     */
    public void applyClass(ApplyDTO applyDTO, INetDataHandler<BaseType> handler) {
        // The DTO itself is the request body, with no form parameters.
        engine.callPRCWithHandler(INTERFACE_APPLY, false, applyDTO, handler);
    }
    
    /**
     * 获取最新绑定申请信息
     */
    public void queryApply(Long bizId, Integer bizType, INetDataHandler<ApplyDTO> handler) {
        Map<String, Object> params = new HashedMap();
        params.put("bizId", bizId);
        params.put("bizType", bizType);
        Map<String, String> formParams = new HashMap<String, String>();
        // unToast=1 travels in a separate form map, apart from the body fields, and this call
        // passes true as the flag that BookService.queryBookDetail fills from its isCache
        // argument.
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(QUERY_APPLY, true, params, formParams, handler);
    }
    
    /**
     * 主动申请
     */
    public void apply(String userRealName, String imgs, Long bizId, Integer bizType, String phoneNo, INetDataHandler<BaseType> handler) {
        Map<String, Object> params = new HashedMap();
        params.put("userRealName", userRealName);
        params.put("imgs", imgs);
        params.put("bizType", bizType);
        params.put("bizId", bizId);
        // The phone number is sent under the key mobile, not phoneNo.
        params.put("mobile", phoneNo);
        engine.callPRCWithHandler(APPLY, false, params, handler);
    }


}
