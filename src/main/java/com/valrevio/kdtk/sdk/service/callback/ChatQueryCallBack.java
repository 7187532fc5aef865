/*
 * Handles a reply carrying one ChatDTO. bizSuccessProcess forwards the data to bizSuccess only
 * when the RPC result reports success, and failure goes to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChatDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ChatQueryCallBack extends BaseNetLoadCallBack<ChatDTO> {
    public ChatQueryCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<ChatDTO> result, NetResponse<ChatDTO> response) {
        // A failed result only has its message read, so bizSuccess never sees it.
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(ChatDTO t) {
    }

    @Override
    public void failure(RPCResult<ChatDTO> result, NetResponse<ChatDTO> response) {
        super.failure(result, response);
    }
}
