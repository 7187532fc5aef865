/*
 * Handles a reply carrying one ChartsDTO. The data reaches bizSuccess only when the RPC result
 * reports success, and failures go to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class ChartsQueryCallBack extends BaseNetLoadCallBack<ChartsDTO> {
    public ChartsQueryCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<ChartsDTO> result, NetResponse<ChartsDTO> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Empty, so the ChartsDTO is discarded unless a subclass overrides this method.
     */
    @Override
    public void bizSuccess(ChartsDTO t) {
    }

    /**
     * Adds nothing to the base class failure handling.
     */
    @Override
    public void failure(RPCResult<ChartsDTO> result, NetResponse<ChartsDTO> response) {
        super.failure(result, response);
    }
}
