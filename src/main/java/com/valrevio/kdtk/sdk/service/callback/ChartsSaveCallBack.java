/*
 * Handles a Long reply: the value reaches bizSuccess only when the RPC result reports success, and
 * failures are handled by the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ChartsSaveCallBack extends BaseNetLoadCallBack<Long>{
    public ChartsSaveCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Long> result, NetResponse<Long> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Empty, so the returned Long has no effect unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(Long t) {
    }

    @Override
    public void failure(RPCResult<Long> result, NetResponse<Long> response) {
        super.failure(result, response);
    }
}
