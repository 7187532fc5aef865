/*
 * Receives a single ChannelDTO from the network layer. bizSuccessProcess forwards the data to
 * bizSuccess only on a successful RPC result, and failure calls go straight to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChannelDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ChannelQueryCallBack extends BaseNetLoadCallBack<ChannelDTO> {
    public ChannelQueryCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<ChannelDTO> result, NetResponse<ChannelDTO> response) {
        // On an unsuccessful result only the message is read, and bizSuccess is not called.
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(ChannelDTO t) {

    }

    @Override
    public void failure(RPCResult<ChannelDTO> result, NetResponse<ChannelDTO> response) {
        super.failure(result, response);
    }
}
