/*
 * Volley success listener that moves parsing and the callback off Volley's delivery thread.
 * Background requests go to the shared cached pool, where several may run at once; the rest go to
 * the shared single-thread executor, which runs their callbacks one at a time in submission order.
 * The executor is chosen in the constructor from isBackgroundRequest.
 */
package com.valrevio.base.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Response;
import com.ralriro.tool.StringUtil;
import com.valrevio.base.tool.ThreadPoolManager;

import java.util.concurrent.ExecutorService;

public class ResponseListener implements Response.Listener<String> {

    private NetCallBack netCalBack;
    private NetRequest request;
    private ExecutorService mExecutorService;
    private ExecutorService mBackgroundThreadService;

    public ResponseListener(NetRequest request, NetCallBack netCalBack) {
        this.netCalBack = netCalBack;
        this.request = request;
        if (request.isBackgroundRequest()) {
            mBackgroundThreadService = ThreadPoolManager.getInstance().getSharedCachedThreadExecutorService();
        } else {
            mExecutorService = ThreadPoolManager.getInstance().getSharedSingleThreadExecutorService();
        }
    }

    @Override
    public void onResponse(final String t) {
        ExecutorService executorService = null;
        if (request.isBackgroundRequest()) {
            executorService = mBackgroundThreadService;
        } else {
            executorService = mExecutorService;
        }
        executorService.submit(new Runnable() {

            @Override
            public void run() {
                // Without a callback the body is not parsed at all.
                if (netCalBack != null) {
                    NetResponse netResponse = null;
                    try {
                        netResponse = new NetResponse();
                        netResponse.setRequest(request);
                        JSONObject obj = JSON.parseObject(t, JSONObject.class);
                        // Success here means only that a body arrived and parsed as JSON; the
                        // server's own status stays inside the object, and msg is copied from its
                        // msg field.
                        netResponse.setRequestSuccess(true);
                        netResponse.setResponseBody(t);
                        netResponse.setResponseObject(obj);
                        netResponse.setMsg(obj.getString("msg"));
                    } catch (Exception e) {
                        // A parse error, or a body that yields no object so that getString throws,
                        // ends here: success becomes false and the body is replaced by the
                        // exception text, while the request stays set.
                        netResponse.setRequestSuccess(false);
                        netResponse.setResponseBody(StringUtil.exceptionToString(e));
                    }
                    netCalBack.doCallBack(netResponse);
                }
            }
        });
    }
}
