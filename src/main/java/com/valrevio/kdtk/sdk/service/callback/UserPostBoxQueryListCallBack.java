/*
 * Unwraps a reply whose payload is a list of UserPostBoxDTO and, when the result reports success,
 * hands the whole list to bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserPostBoxDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserPostBoxQueryListCallBack extends BaseNetLoadCallBack<List<UserPostBoxDTO>> {

    public UserPostBoxQueryListCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    /**
     * This overload takes a java.lang.reflect.Type, which can describe a parameterized type like
     * List<UserPostBoxDTO>; a Class cannot carry the element type.
     */
    public UserPostBoxQueryListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<UserPostBoxDTO>> rpcResult, NetResponse<List<UserPostBoxDTO>> response) {
        // The list is forwarded as getData() returns it, with no null or emptiness check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<UserPostBoxDTO>> rpcResult, NetResponse<List<UserPostBoxDTO>> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty body, so the list is ignored unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(List<UserPostBoxDTO> data) {
    }
}
