/*
 * Sends one request through HttpNetWorkService on an AsyncTask worker and hands the result to the
 * request's callback on the UI thread.
 */
package com.valrevio.base.net;

import android.os.AsyncTask;

import com.ralriro.entity.APIResult;
import com.ralriro.tool.StringUtil;

/**
 * Http请求异步任务
 */
public class NetWorkCommAsyncTask<T> extends AsyncTask<NetRequest<T>, Integer, NetResponse<T>> {

    private HttpNetWorkService netWorkService;
    private NetRequest<T> netRequest;

    /**
     * @param netWorkService
     * @param netRequest
     */
    public NetWorkCommAsyncTask(HttpNetWorkService netWorkService, NetRequest<T> netRequest) {
        this.netWorkService = netWorkService;
        this.netRequest = netRequest;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected NetResponse<T> doInBackground(NetRequest<T>... params) {

        // The callback comes from the constructor's request while the request sent is execute's
        // first argument, so execute must get at least one request. A false preExecute returns
        // null, which makes onPostExecute skip the callback.
        NetCallBack<T> callBack = netRequest.getNetCalBack();
        if (callBack != null) {
            boolean requestNet = callBack.preExecute(netRequest);
            if (!requestNet) {
                return null;
            }
        }

        NetResponse<T> netResponse = new NetResponse<T>();
        try {

            netResponse.setRequest(params[0]);

            APIResult<String> result = netWorkService.sendRequest(params[0].getAction(),
                    params[0].getParams());
            netResponse.setRequestSuccess(result.isSuccess());
            netResponse.setResponseBody(result.getData());
            netResponse.setMsg(result.getMsg());
        } catch (Exception e) {
            // On any exception the body carries the exception text and msg stays null.
            netResponse.setRequestSuccess(false);
            netResponse.setResponseBody(StringUtil.exceptionToString(e));
        }


        return netResponse;
    }

    @Override
    protected void onPostExecute(NetResponse<T> result) {
        // Null only when preExecute declined the request.
        if (result != null) {
            NetCallBack<T> callBack = netRequest.getNetCalBack();
            if (callBack != null) {
                callBack.doCallBack(result);
            }
        }
    }

}
