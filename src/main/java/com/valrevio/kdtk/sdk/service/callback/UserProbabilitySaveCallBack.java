/*
 * Unwraps a Long payload from a reply and passes it to bizSuccess only when the result reports
 * success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserProbabilitySaveCallBack extends BaseNetLoadCallBack<Long> {

    public UserProbabilitySaveCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Long> rpcResult, NetResponse<Long> response) {
        // A result not flagged successful stops here; the Long is forwarded without a null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<Long> rpcResult, NetResponse<Long> response) {
        // Delegates unchanged to the base class's failure handling.
        super.failure(rpcResult, response);
    }

    /**
     * Does nothing here; a subclass must override this to use the Long.
     */
    @Override
    public void bizSuccess(Long data) {
    }
}
