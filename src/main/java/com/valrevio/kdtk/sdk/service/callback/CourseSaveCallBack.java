/*
 * Handles a Long reply: bizSuccess receives it only when the RPC result reports success, and
 * failure is left to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

/**
 * 保存课程回调
 */
public class CourseSaveCallBack extends BaseNetLoadCallBack<Long>{
    public CourseSaveCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Long> result, NetResponse<Long> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Empty, so the returned Long has no effect unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(Long t) {
    }

    @Override
    public void failure(RPCResult<Long> result, NetResponse<Long> response) {
        super.failure(result, response);
    }
}
