/*
 * Lets JavaScript run RPC requests through the shared RPCEngine and receive the results as device
 * events instead of callbacks. fetch converts the JS parameter map into a plain Java map and hands
 * it to the engine. The handler then emits an event named "<action>_bizSuccess" or
 * "<action>_bizFail", carrying a one-element string array. JavaScript must subscribe to those
 * event names before it calls fetch.
 */
package com.valrevio.react.base;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.sdk.RPCResult;

import java.util.HashMap;
import java.util.Map;

/**
 * RN调用原生网络请求
 * 网络请求结果通过event发送到JS
 */
public class YTReactNativeNetworkModule extends ReactContextBaseJavaModule {
    private RPCEngine mRpcEngine;

    public YTReactNativeNetworkModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // The engine is looked up from BeanManager once, when the module is constructed.
        mRpcEngine = (RPCEngine) BeanManager.getBean(RPCEngine.class);
    }

    @Override
    public String getName() {
        // The JS-visible module name is the class's simple name, "YTReactNativeNetworkModule".
        return YTReactNativeNetworkModule.class.getSimpleName();
    }

    /**
     * react-native调用的网络请求入口
     * 请求结果通过RCTDeviceEventEmitter的emit()发送到JS，JS触发action_bizSuccess
     * 或者action_bizFail事件
     * @param action 请求服务的名称
     * @param params 参数
     * @param isCache 是否取缓存
     */
    @ReactMethod
    public void fetch(final String action, ReadableMap params, boolean isCache){
        // A null params map reaches the engine as null rather than as an empty map.
        mRpcEngine.callPRCWithHandler(action, isCache, makeRequestParams(params), new INetDataHandler<String>() {
            @Override
            public void bizSuccess(String o) {
                /*这里只通知了js执行*/
                notifyJsEvent(getReactApplicationContext(), makeEventName(action, "bizSuccess"), o);
            }

            @Override
            public boolean bizFail(RPCResult<String> rpcResult, NetResponse<String > netResponse) {
                // On failure, only the response message is sent to JS, not the RPC result.
                notifyJsEvent(getReactApplicationContext(), makeEventName(action, "bizFail"), netResponse.getMsg());
                return false;
            }
        });
    }

    private Map<String, Object> makeRequestParams(ReadableMap params) {
        if (params == null) {
            return null;
        }

        Map<String, Object> requestParams = new HashMap<>();
        ReadableMapKeySetIterator iterator = params.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            // Null, map and array values make getValByType return null, so those keys are dropped
            // from the request.
            if (getValByType(params, key) != null) {
                requestParams.put(key, getValByType(params, key));
            }
        }

        return requestParams;
    }

    private void notifyJsEvent(ReactContext reactContext, String eventName, String params) {
        WritableArray jsParams = Arguments.createArray();
        // The payload is always an array holding a single string, the raw response body or the
        // error message.
        jsParams.pushString(params);
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, jsParams);
    }


    private Object getValByType(ReadableMap params, String key) {
        ReadableType type = params.getType(key);
        if (ReadableType.String == type) {
            return params.getString(key);
        } else if (ReadableType.Number == type) {
            // Every JS number arrives as a Double, so 5 is sent as 5.0.
            return params.getDouble(key);
        } else if (ReadableType.Boolean == type) {
            return params.getBoolean(key);
        } else {
            return null;
        }
    }

    private String makeEventName(String action, String result) {
        // For example, action "getUser" with result "bizFail" gives "getUser_bizFail".
        return String.format("%s_%s", action, result);
    }
}
