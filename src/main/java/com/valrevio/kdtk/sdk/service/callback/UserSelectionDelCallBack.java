/*
 * Receives a reply with a Boolean payload and forwards the data to bizSuccess only when the result
 * reports success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserSelectionDelCallBack extends BaseNetLoadCallBack<Boolean> {

    public UserSelectionDelCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Boolean> rpcResult, NetResponse<Boolean> response) {
        // The branch turns on isSuccess() alone; the Boolean is forwarded without a null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<Boolean> rpcResult, NetResponse<Boolean> response) {
        // Delegates unchanged, so failure handling is exactly what the base class does.
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the Boolean is dropped unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(Boolean data) {
    }
}
