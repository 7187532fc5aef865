/*
 * Unwraps a reply carrying one UserNoteDTO: the base class is built from the activity and class
 * given, and a successful result's data reaches bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class UserNoteQueryCallBack extends BaseNetLoadCallBack<UserNoteDTO> {

    public UserNoteQueryCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    @Override
    public void bizSuccessProcess(RPCResult<UserNoteDTO> rpcResult, NetResponse<UserNoteDTO> response) {
        // The DTO is passed exactly as getData() returns it, with no null check, and only when
        // isSuccess() is true.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<UserNoteDTO> rpcResult, NetResponse<UserNoteDTO> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty, so the DTO is discarded unless a subclass overrides this method.
     */
    @Override
    public void bizSuccess(UserNoteDTO data) {
    }
}
