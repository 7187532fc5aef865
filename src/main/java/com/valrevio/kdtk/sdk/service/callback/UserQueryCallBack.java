/*
 * Unwraps one UserDTO from a reply and hands it to bizSuccess when the result reports success.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserQueryCallBack extends BaseNetLoadCallBack<UserDTO> {

    public UserQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserDTO> rpcResult, NetResponse<UserDTO> response) {
        // Only a successful result reaches bizSuccess; the DTO is passed as getData() returns it,
        // with no null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserDTO> rpcResult, NetResponse<UserDTO> response) {
        // Delegates unchanged, so failure handling is whatever BaseNetLoadCallBack provides.
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the UserDTO has no effect unless overridden.
     */
    @Override
    public void bizSuccess(UserDTO data) {
    }
}
