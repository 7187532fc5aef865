/*
 * Load callback for save calls with a Long payload: when the business result succeeds the
 * deserialized value goes to bizSuccess, which is empty here, and failures are handled by
 * BaseNetLoadCallBack.
 */
package com.valrevio.base.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class TestUserSaveCallBack extends BaseNetLoadCallBack<Long> {
    public TestUserSaveCallBack(Activity context, Class<?> dataClasssName) {
        super(context,dataClasssName);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Long> rpcResult, NetResponse<Long> netResponse) {
        // Judged by the response's "success" flag; the Long may be null when the payload was not
        // deserialized.
        if(rpcResult.isSuccess()){
            this.bizSuccess(rpcResult.getData());
        }else{
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<Long> result, NetResponse<Long> response) {
        super.failure(result, response);
    }

    @Override
    public void  bizSuccess(Long value){

    }
}
