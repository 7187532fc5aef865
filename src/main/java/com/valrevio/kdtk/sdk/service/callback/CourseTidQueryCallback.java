/*
 * Handles a reply holding a String-to-String map. A successful RPC result passes the map to
 * bizSuccess; otherwise the result's message is shown as a toast.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;

import java.util.Map;

/**
 * 查询课程TID回调
 */

public class CourseTidQueryCallback extends BaseNetLoadCallBack<Map<String, String>> {


    public CourseTidQueryCallback(Activity context, Class<?> rawType) {
        super(context, rawType);
        // Reassigns the inherited context field that the toast below uses.
        this.context = context;
    }

    @Override
    public void bizSuccessProcess(RPCResult<Map<String, String>> result, NetResponse<Map<String, String>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        } else {
            CustomToast.showToast(context, result.getMsg());
        }
    }
}
