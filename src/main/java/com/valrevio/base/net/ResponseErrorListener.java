package com.valrevio.base.net;

import com.android.a.p;
import com.android.a.u;

public class ResponseErrorListener implements p.a_2 {

    private NetCallBack netCalBack;
    private NetRequest request;

    public ResponseErrorListener(NetRequest request, NetCallBack netCalBack) {
        this.request = request;
        this.netCalBack = netCalBack;
    }

    @Override
    public void onErrorResponse(u error) {
        // Only failures whose status is 400 or higher are stored locally. The callback, when present,
        // gets a failed response with the fixed message.
        if (shouldStoreNetFailed(error)) {
            RequestManager.getInstance().storeNetFailedRequest(request, error.networkResponse.a, error.getMessage());
        }
        NetResponse response = new NetResponse();
        response.setRequest(request);
        response.setRequestSuccess(false);
        response.setMsg("网络错误");
        if (netCalBack != null) {
            netCalBack.doCallBack(response);
        }
    }

    private boolean shouldStoreNetFailed(u e) {
        // networkResponse is checked for null first, so failures without a response are never
        // stored.
        return e.networkResponse != null && e.networkResponse.a >= 400;
    }
}
