/*
 * Unwraps a reply whose payload is a list of UserOrderDTO and, when the result reports success,
 * hands that list to bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserOrderDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserOrderQueryListCallBack extends BaseNetLoadCallBack<List<UserOrderDTO>> {

    public UserOrderQueryListCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    /**
     * This overload accepts a java.lang.reflect.Type, which can describe List<UserOrderDTO> with
     * its type argument, something a plain Class object cannot express.
     */
    public UserOrderQueryListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<UserOrderDTO>> rpcResult, NetResponse<List<UserOrderDTO>> response) {
        // The list goes to bizSuccess as getData() returns it, with no null or emptiness check.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<UserOrderDTO>> rpcResult, NetResponse<List<UserOrderDTO>> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty body, so the list is ignored unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(List<UserOrderDTO> data) {
    }
}
