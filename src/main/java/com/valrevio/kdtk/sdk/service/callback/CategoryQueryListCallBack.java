/*
 * Handles the reply to a network request that returns a list of CategoryDTO. When the RPC result
 * reports success, bizSuccessProcess hands the data to bizSuccess, which does nothing here, and
 * failures go to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CategoryDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class CategoryQueryListCallBack extends BaseNetLoadCallBack<List<CategoryDTO>>{
    /**
     * Null unless it is set by the three-argument constructor.
     */
    String tag;
    /**
     * A Type, unlike a Class, can carry generic arguments such as List<CategoryDTO>.
     */
    public CategoryQueryListCallBack(Activity context, Type rawType) {
        super(context, rawType);
    }

    public CategoryQueryListCallBack(Activity context, Type rawType, String tag) {
        super(context, rawType);
        this.tag = tag;
    }

    public CategoryQueryListCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<CategoryDTO>> result, NetResponse<List<CategoryDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(List<CategoryDTO> t) {
    }

    @Override
    public void failure(RPCResult<List<CategoryDTO>> result, NetResponse<List<CategoryDTO>> response) {
        super.failure(result, response);
    }
}
