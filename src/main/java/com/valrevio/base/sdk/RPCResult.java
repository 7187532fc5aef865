/*
 * Wraps the result of one remote call and derives its outcome from the NetResponse: network
 * failure, the business "success" flag, the message, an error code and the deserialized "data"
 * payload. The constructors first record either a target Class or a generic Type, then call
 * setNetResponse, which parses the response object once and fills the fields. A blank body, or one
 * that does not start with "{", is rewritten as a failure with a retry message and reported to the
 * server through the RPCEngine bean. Because setNetResponse picks its deserializer from type and
 * dataClass, those must be set before it runs.
 */
package com.valrevio.base.sdk;

import com.ralriro.tool.StringUtil;
import com.ralriro.tool.series.SerializableTool;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.tool.Logger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 提供远程调用结果的封装
 */
public class RPCResult<T> {
    private NetResponse<T> netResponse;

    /**
     * Target class for deserializing "data", used only when type is null.
     */
    private Class<?> dataClass;

    /**
     * Generic type used for list payloads through deserializeList; when non-null it wins over
     * dataClass.
     */
    private Type type;

    private boolean cacheIsNew;

    /**
     * Raw string under "data", captured before the success check, so it is kept even for failed
     * results.
     */
    private String targetData;

    private boolean isNetWorkError;

    /**
     * Filled by the first getErrorCode call and returned unchanged afterwards; null until then.
     */
    private Integer errorCode;

    private T data;


    public RPCResult() {
    }

    /**
     * dataClass is assigned before setNetResponse because parsing reads it.
     */
    public RPCResult(NetResponse<T> netResponse, Class<?> dataClass) {
        this.dataClass = dataClass;
        this.setNetResponse(netResponse);
    }

    /**
     * type is assigned before setNetResponse so parsing takes the deserializeList path.
     */
    public RPCResult(NetResponse<T> netResponse, Type type) {
        this.type = type;
        this.setNetResponse(netResponse);
    }

    public boolean isNetWorkError() {
        return isNetWorkError;
    }

    public void setNetWorkError(boolean netWorkError) {
        isNetWorkError = netWorkError;
    }

    public NetResponse<T> getNetResponse() {
        return netResponse;
    }

    public void setNetResponse(NetResponse<T> netResponse) {
        // A null response is ignored and leaves every field as it was.
        if (netResponse == null) {
            return;
        }
        this.netResponse = netResponse;
        // A failed request marks a network error and skips body parsing, so data stays null.
        if (!netResponse.isRequestSuccess()) {
            this.isNetWorkError = true;
            return;
        } else {
            this.isNetWorkError = false;
        }

        // A body such as "" or "[1]" is turned into a business failure, so isSuccess returns false
        // and getMsg returns the retry message; the upload is wrapped so a logging error cannot
        // escape.
        if (StringUtil.isBlank(netResponse.getResponseBody())
                || !netResponse.getResponseBody().startsWith("{")) {
            netResponse.getResponseObject().put("success", false);
            netResponse.getResponseObject().put("msg", "发生错误,请重试!");
            try {
                this.upLogToServer("发生错误,请重试,responseBody:"+netResponse.getResponseBody()+ ",request:"+netResponse.getRequest().getParamStr() + ",action:"+netResponse.getRequest().getAction());
            }catch (Throwable e){

            }
            return;
        }
        targetData = netResponse.getResponseObject().getString("data");
        if (!this.isSuccess()) {
            return;
        }
        if (netResponse.getResponseObject().containsKey("cacheIsNew")) {
            // The cast expects the server to send a Boolean under this key.
            this.cacheIsNew = (Boolean) netResponse.getResponseObject().get("cacheIsNew");
        }
        // When cacheIsNew is true, nothing is deserialized and getData returns only what setData
        // stored.
        if (!cacheIsNew && netResponse.getResponseObject().containsKey("data")) {
            if (type != null) {
                this.data = SerializableTool.deserializeList(targetData,type);
            } else {
                try {
                    this.data = SerializableTool.deserialize(targetData, dataClass);
                } catch (Throwable e) {
                    Logger.e(getClass().getSimpleName(), StringUtil.exceptionToString(e));
                    netResponse.getResponseObject().put("success", false);
                    netResponse.getResponseObject().put("msg", "发生错误,请重试!");
                }
            }
        }
    }

    /**
     * Sends the text as the "content" parameter to the exception endpoint, passing null for the
     * last two callPRC arguments; every error is swallowed.
     */
    public void upLogToServer(String text) {
        try {
            RPCEngine rpcEngine = (RPCEngine) BeanManager.getBean(RPCEngine.class);
            Map<String,String> paramsMap = new HashMap<String, String>();
            paramsMap.put("content", text);
            rpcEngine.callPRC("/systemsevice/exception/new.do",paramsMap, null, null);
        }catch (Throwable e){
        }
    }

    public boolean isSuccess() {

        // A missing response object or a missing "success" key counts as failure; a present key
        // must hold a Boolean.
        return netResponse.getResponseObject() != null && netResponse.getResponseObject().containsKey("success") ? ((Boolean) netResponse.getResponseObject().get("success")).booleanValue() : false;
    }

    public String getMsg() {
        // A network error takes precedence over any "msg" in the response; with neither, a generic
        // unknown-error text is returned.
        return (isNetWorkError ? "网络错误,请稍后重试" : (netResponse.getResponseObject() != null && netResponse.getResponseObject().containsKey("msg")) ? (String) netResponse.getResponseObject().get("msg") : "未知错误,请稍后重试!");
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isCacheIsNew() {
        return cacheIsNew;
    }

    public void setCacheIsNew(boolean cacheIsNew) {
        this.cacheIsNew = cacheIsNew;
    }

    public String getTargetData() {
        return targetData;
    }

    public void setTargetData(String targetData) {
        this.targetData = targetData;
    }

    /**
     * Examples: a network error gives 9, a response carrying errorCode 3 gives 3, and one without
     * the key gives 0.
     */
    public int getErrorCode(){
        if(errorCode != null){
            return errorCode;
        }
        if(this.isNetWorkError){
            errorCode = 9;
        }else{
            if(netResponse.getResponseObject() != null && netResponse.getResponseObject().containsKey("errorCode")){
                errorCode = (Integer) netResponse.getResponseObject().get("errorCode");
            }else{
                errorCode = 0;
            }
        }
        return errorCode;
    }

    /**
     * True only for a failed result whose error code is above 0, which includes network errors
     * because they yield 9.
     */
    public boolean isSystemLevelError(){
        if(!isSuccess() && getErrorCode() >0){
            return true;
        }
        return false;
    }
}
