/*
 * Handles the reply to a request that returns a LoginDTO. bizSuccessProcess passes the data on to
 * bizSuccess only when the RPC result reports success, and failure is left to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.LoginDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 更改课程信息
 */
public class ChangeCourseCallBack extends BaseNetLoadCallBack<LoginDTO>{

    Activity activity;
    public ChangeCourseCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
        activity = context;
    }

    @Override
    public void bizSuccessProcess(RPCResult<LoginDTO> result, NetResponse<LoginDTO> response) {
        // When the result is not successful, only the message is read, and nothing else happens in
        // this method.
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(LoginDTO t) {
    }

    @Override
    public void failure(RPCResult<LoginDTO> result, NetResponse<LoginDTO> response) {
        super.failure(result, response);
    }
}
