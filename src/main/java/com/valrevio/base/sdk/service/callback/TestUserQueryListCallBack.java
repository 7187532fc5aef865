/*
 * Load callback for list queries returning TestUserDTO records: a successful business result
 * passes the deserialized list to bizSuccess, which is empty here, and failures go to
 * BaseNetLoadCallBack.
 */
package com.valrevio.base.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.sdk.service.TestUserDTO;

import java.lang.reflect.Type;
import java.util.List;

public class TestUserQueryListCallBack extends BaseNetLoadCallBack<List<TestUserDTO>> {

    /**
     * The Type constructor suits generic payloads such as List<TestUserDTO>, whose element type a
     * Class object cannot describe.
     */
    public TestUserQueryListCallBack(Activity context, Type type) {
        super(context, type);
    }

    public TestUserQueryListCallBack(Activity context, Class<?> dataClasssName) {
        super(context,dataClasssName);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<TestUserDTO>> rpcResult, NetResponse<List<TestUserDTO>> netResponse) {
        // Success is read from the "success" flag; the list may be null when no data was
        // deserialized.
        if(rpcResult.isSuccess()){
            this.bizSuccess(rpcResult.getData());
        }else{
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<TestUserDTO>> result, NetResponse<List<TestUserDTO>> response) {
        super.failure(result, response);
    }

    @Override
    public void  bizSuccess(List<TestUserDTO> value){

    }
}
