/*
 * Load callback for single-record queries: on a successful business result the deserialized
 * TestUserDTO goes to bizSuccess, which is empty here, and failures are left to
 * BaseNetLoadCallBack.
 */
package com.valrevio.base.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.sdk.service.TestUserDTO;

public class TestUserQueryCallBack extends BaseNetLoadCallBack<TestUserDTO> {
    public TestUserQueryCallBack(Activity context, Class<?> dataClasssName) {
        super(context,dataClasssName);
    }

    @Override
    public void bizSuccessProcess(RPCResult<TestUserDTO> rpcResult, NetResponse<TestUserDTO> netResponse) {
        // Success comes from the response's "success" flag; the DTO is null when deserialization
        // was skipped because cacheIsNew was true.
        if(rpcResult.isSuccess()){
            this.bizSuccess(rpcResult.getData());
        }else{
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<TestUserDTO> result, NetResponse<TestUserDTO> response) {
        super.failure(result, response);
    }

    @Override
    public void  bizSuccess(TestUserDTO value){

    }
}
