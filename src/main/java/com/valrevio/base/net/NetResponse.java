/*
 * Carries one request's outcome to NetCallBack.doCallBack; NetWorkCommAsyncTask, ResponseListener
 * and ResponseErrorListener each build one. requestSuccess differs by source: the APIResult's flag
 * from the async task, a body that parsed as JSON from ResponseListener, and false from the error
 * listener.
 */
package com.valrevio.base.net;

import com.alibaba.fastjson.JSONObject;

/**
 * 
 * 网络请求反馈结果
 * 
 * @param <T>
 */
public class NetResponse<T> {

    /**
     * 原请求对象
     */
    private NetRequest<T> request;

    /**
     * 请求是否成功
     */
    private boolean requestSuccess;

    /**
     * 响应消息体
     */
    private String responseBody;
    
    /**
     * 响应结果
     */
    private JSONObject responseObject;

    /**
     * 响应消息
     */
    private String msg;

    /**
     * On failure this may hold exception text instead of a server body.
     */
    public String getResponseBody() {
        return responseBody;
    }
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public NetRequest<T> getRequest() {
        return request;
    }

    public void setRequest(NetRequest<T> request) {
        this.request = request;
    }

    public boolean isRequestSuccess() {
        return requestSuccess;
    }

    public void setRequestSuccess(boolean requestSuccess) {
        this.requestSuccess = requestSuccess;
    }
    
    public String getMsg() {
        return msg;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
    /**
     * Only ResponseListener sets this, so it is null for responses built elsewhere.
     */
    public JSONObject getResponseObject() {
        return responseObject;
    }
    public void setResponseObject(JSONObject responseObject) {
        this.responseObject = responseObject;
    }

}
