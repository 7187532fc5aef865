/*
 * Unwraps one UserSelectionDTO from a reply and hands it to bizSuccess when the result reports
 * success; the activity and class go straight to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserSelectionDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserSelectionQueryCallBack extends BaseNetLoadCallBack<UserSelectionDTO> {

    public UserSelectionQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserSelectionDTO> rpcResult, NetResponse<UserSelectionDTO> response) {
        // Only a result flagged successful reaches bizSuccess, and the DTO is passed as returned,
        // with no null check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserSelectionDTO> rpcResult, NetResponse<UserSelectionDTO> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the DTO has no effect unless a subclass overrides this method.
     */
    @Override
    public void bizSuccess(UserSelectionDTO data) {
    }
}
