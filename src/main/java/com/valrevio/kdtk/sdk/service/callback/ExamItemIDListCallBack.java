/*
 * Delivers a list of Long identifiers from a successful RPC result to the screen that made the
 * request. It calls setNetData on the inherited context, cast to BaseActivity, and leaves failure
 * to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class ExamItemIDListCallBack extends BaseNetLoadCallBack<List<Long>> {

    public ExamItemIDListCallBack(Activity activity, Class<?> tClass) {
        super(activity, tClass);
    }

    /**
     * Takes a Type so that the generic List<Long> type can be described to the base class.
     */
    public ExamItemIDListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<Long>> rpcResult, NetResponse<List<Long>> netResponse) {
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<Long>> rpcResult, NetResponse<List<Long>> response) {
        super.failure(rpcResult, response);
    }

    /**
     * The cast happens only when data arrives, so a context that is not a BaseActivity throws
     * ClassCastException here rather than at construction.
     */
    @Override
    public void bizSuccess(List<Long> netData) {
        ((BaseActivity) context).setNetData(netData);
    }
}
