/*
 * Unwraps one UserProbabilityDTO from a reply and hands it to bizSuccess when the result reports
 * success; the constructor passes its activity and class straight to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserProbabilityDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserProbabilityQueryCallBack extends BaseNetLoadCallBack<UserProbabilityDTO> {

    public UserProbabilityQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserProbabilityDTO> rpcResult, NetResponse<UserProbabilityDTO> response) {
        // Only a result flagged successful reaches bizSuccess, and the DTO is passed as returned,
        // with no null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserProbabilityDTO> rpcResult, NetResponse<UserProbabilityDTO> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the DTO has no effect unless a subclass overrides this method.
     */
    @Override
    public void bizSuccess(UserProbabilityDTO data) {
    }
}
