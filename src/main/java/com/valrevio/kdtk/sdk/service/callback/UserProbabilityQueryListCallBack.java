/*
 * Unwraps a reply whose payload is a list of UserProbabilityDTO and, when the result reports
 * success, passes the whole list on to bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserProbabilityDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserProbabilityQueryListCallBack extends BaseNetLoadCallBack<List<UserProbabilityDTO>> {

    public UserProbabilityQueryListCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    /**
     * This overload accepts a java.lang.reflect.Type, which can describe List<UserProbabilityDTO>
     * together with its element type, something a Class object cannot.
     */
    public UserProbabilityQueryListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<UserProbabilityDTO>> rpcResult, NetResponse<List<UserProbabilityDTO>> response) {
        // The list is forwarded exactly as getData() returns it, with no null or emptiness check,
        // and only when isSuccess() is true.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<UserProbabilityDTO>> rpcResult, NetResponse<List<UserProbabilityDTO>> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty body, so the list is ignored unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(List<UserProbabilityDTO> data) {
    }
}
