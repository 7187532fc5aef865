/*
 * Sends one resource-view error event to the add path, passing the event object itself as the
 * request parameter.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.diagnosis.model.ResourceViewErrorEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 目前用来记录用户上报的资源播放失败
 */
public class ResViewErrorService extends BaseRPCService {

    private static final String SERVICE_PATH = "/resviewerrorservice/";

    private static final String INTERFACE_ADD_LOG = SERVICE_PATH + "add.do";

    public ResViewErrorService() {
        super();
    }
    
    /**
     * 用户播放资源失败上报
     * 
     * @param resourceViewErrorEvent
     * @param result
     */
    public void add(ResourceViewErrorEvent resourceViewErrorEvent,
            INetDataHandler<BaseType> result) {
        
        // The unToast=1 form field is the only data sent besides the event, and caching is off.
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");
        
        engine.callPRCWithHandler(INTERFACE_ADD_LOG, false, resourceViewErrorEvent, formParams, result);
    }
}
