/*
 * Handles a reply holding a list of ChatDTO. On a successful RPC result the list goes to
 * bizSuccess, which is empty here, and failure is passed to the base class unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("ALL")
public class ChatQueryListCallBack extends BaseNetLoadCallBack<List<ChatDTO>> {
    public ChatQueryListCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    /**
     * Takes a Type so the full generic List<ChatDTO> can be given, which a Class object cannot
     * describe.
     */
    public ChatQueryListCallBack(Activity context, Type rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<ChatDTO>> result, NetResponse<List<ChatDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(List<ChatDTO> t) {
    }

    @Override
    public void failure(RPCResult<List<ChatDTO>> result, NetResponse<List<ChatDTO>> response) {
        super.failure(result, response);
    }
}
