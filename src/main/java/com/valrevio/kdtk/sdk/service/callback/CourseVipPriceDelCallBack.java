/*
 * Handles a Boolean reply, calling bizSuccess with the data only when the RPC result reports
 * success and leaving failure to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

@SuppressWarnings("ALL")
public class CourseVipPriceDelCallBack extends BaseNetLoadCallBack<Boolean>{
    public CourseVipPriceDelCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Boolean> result, NetResponse<Boolean> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Empty, so a successful reply has no effect unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(Boolean t) {

    }

    @Override
    public void failure(RPCResult<Boolean> result, NetResponse<Boolean> response) {
        super.failure(result, response);
    }
}
