/*
 * Unwraps one UserPostBoxDTO from a reply, handing it to bizSuccess when the result reports
 * success; the activity and class are passed straight to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserPostBoxDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserPostBoxQueryCallBack extends BaseNetLoadCallBack<UserPostBoxDTO> {

    public UserPostBoxQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserPostBoxDTO> rpcResult, NetResponse<UserPostBoxDTO> response) {
        // Only a successful result reaches bizSuccess, and the DTO is passed as returned, with no
        // null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserPostBoxDTO> rpcResult, NetResponse<UserPostBoxDTO> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the DTO has no effect unless a subclass overrides this method.
     */
    @Override
    public void bizSuccess(UserPostBoxDTO data) {
    }
}
