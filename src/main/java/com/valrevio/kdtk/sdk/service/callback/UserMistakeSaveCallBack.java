/*
 * Receives a reply whose payload is a Long and, when the result reports success, unwraps its data
 * and hands it to bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserMistakeSaveCallBack extends BaseNetLoadCallBack<Long> {

    public UserMistakeSaveCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Long> rpcResult, NetResponse<Long> response) {
        // A result that is not flagged successful stops here, so bizSuccess never sees it; the
        // data is passed on without a null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<Long> rpcResult, NetResponse<Long> response) {
        super.failure(rpcResult, response);
    }

    /**
     * The body is empty, so a delivered Long has no effect unless a subclass overrides this
     * method.
     */
    @Override
    public void bizSuccess(Long data) {
    }
}
