/*
 * Unwraps a reply whose payload is a list of UserNoteDTO and, when the result reports success,
 * hands the whole list to bizSuccess.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class UserNoteQueryListCallBack extends BaseNetLoadCallBack<List<UserNoteDTO>> {

    public UserNoteQueryListCallBack(Activity activity, Class<?> clazz) {
        super(activity, clazz);
    }

    /**
     * This overload takes a java.lang.reflect.Type, which, unlike a Class, can describe a
     * parameterized type such as List<UserNoteDTO>.
     */
    public UserNoteQueryListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<UserNoteDTO>> rpcResult, NetResponse<List<UserNoteDTO>> response) {
        // The list is passed on as returned by getData(), without checking for null or emptiness.
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<UserNoteDTO>> rpcResult, NetResponse<List<UserNoteDTO>> response) {
        super.failure(rpcResult, response);
    }

    /**
     * Empty body; the list is ignored unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(List<UserNoteDTO> data) {
    }
}
