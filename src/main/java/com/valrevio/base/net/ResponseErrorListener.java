package com.valrevio.base.net;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ResponseErrorListener implements Response.ErrorListener {

    private NetCallBack netCalBack;
    private NetRequest request;

    public ResponseErrorListener(NetRequest request, NetCallBack netCalBack) {
        this.request = request;
        this.netCalBack = netCalBack;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only failures whose status is 400 or higher are stored locally. The callback, when present,
        // gets a failed response with the fixed message.
        if (shouldStoreNetFailed(error)) {
            RequestManager.getInstance().storeNetFailedRequest(request, error.networkResponse.statusCode, error.getMessage());
        }
        NetResponse response = new NetResponse();
        response.setRequest(request);
        response.setRequestSuccess(false);
        response.setMsg("网络错误");
        if (netCalBack != null) {
            netCalBack.doCallBack(response);
        }
    }

    private boolean shouldStoreNetFailed(VolleyError e) {
        // networkResponse is checked for null first, so failures without a response are never
        // stored.
        return e.networkResponse != null && e.networkResponse.statusCode >= 400;
    }
}
