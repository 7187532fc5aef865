/*
 * Load callback for delete calls with a Boolean payload: when the business result succeeds it
 * hands the deserialized value to bizSuccess, which does nothing here, and failures defer to
 * BaseNetLoadCallBack.
 */
package com.valrevio.base.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class TestUseDelCallBack extends BaseNetLoadCallBack<Boolean> {
    public TestUseDelCallBack(Activity context, Class<?> dataClasssName) {
        super(context,dataClasssName);
    }

    @Override
    public void bizSuccessProcess(RPCResult<Boolean> rpcResult, NetResponse<Boolean> netResponse) {
        // Success is judged by the response's "success" flag, not by transport alone; the value
        // may be null when cacheIsNew was set.
        if(rpcResult.isSuccess()){
            this.bizSuccess(rpcResult.getData());
        }else{
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<Boolean> result, NetResponse<Boolean> response) {
        super.failure(result, response);
    }

    @Override
    public void  bizSuccess(Boolean value){

    }
}
