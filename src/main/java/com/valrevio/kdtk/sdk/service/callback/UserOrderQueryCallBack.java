/*
 * Unwraps one UserOrderDTO from a successful reply and hands it to bizSuccess, while also keeping
 * its own reference to the activity.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserOrderQueryCallBack extends BaseNetLoadCallBack<UserOrderDTO> {

    /**
     * Package-private reference to the same Activity that is handed to the base constructor; it is
     * reachable from code in this package.
     */
    Activity activity;

    public UserOrderQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
        this.activity = activity;
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserOrderDTO> rpcResult, NetResponse<UserOrderDTO> response) {
        // Only a result flagged successful reaches bizSuccess; the DTO is passed as returned,
        // without a null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserOrderDTO> rpcResult, NetResponse<UserOrderDTO> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the order DTO has no effect unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(UserOrderDTO data) {
    }
}
