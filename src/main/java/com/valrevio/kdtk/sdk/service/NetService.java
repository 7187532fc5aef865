/*
 * Generic pass-through for calls to any path. Each method forwards the path, cache flag, parameter
 * object and optional form fields to the engine without building anything itself. The two
 * constructors use either the no-argument base constructor or an RPCEngine the caller supplies.
 */
package com.valrevio.kdtk.sdk.service;

import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.Map;

/**
 * restful 请求服务，若需要封装固定接口可参考@ {@link UserService}
 * 
 */
public class NetService extends BaseRPCService {

    public NetService() {
        super();
    }

    public NetService(RPCEngine engine) {
        super(engine);
    }
    
    /**
     * Same as the five-argument POST with formParams set to null.
     */
    public <T> void POST(String absolutePath , boolean shouldCache , Object parameter, INetDataHandler<T> result){
        engine.callPRCWithHandler(absolutePath, shouldCache, parameter, null, result);
    }
    
    public <T> void POST(String absolutePath, boolean shouldCache,  Object parameter, Map<String, String> formParams,
            INetDataHandler<T> result) {
        engine.callPRCWithHandler(absolutePath, shouldCache, parameter, formParams, result);
    }
    
    
    /**
     * 如果需要暴露回调类返回处理，可选择使用此方法
     * 
     * @param absolutePath
     * @param shouldCache
     * @param parameter
     * @param callBack
     */
    public <T> void POST_WITH_CALLBACK(String absolutePath, boolean shouldCache,  Object parameter,
             BaseNetCallBack<T> callBack){
        // Calls callPRC rather than callPRCWithHandler. This overload takes the parameter before
        // shouldCache and delivers the result to a BaseNetCallBack instead of an INetDataHandler.
        engine.callPRC(absolutePath, parameter, shouldCache, null, callBack);
    }
    
    
}
