/*
 * Handles a reply carrying one CourseDTO and forwards the data to bizSuccess only when the RPC
 * result reports success. Failure goes to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

public class CourseQueryCallBack extends BaseNetLoadCallBack<CourseDTO>{
    public CourseQueryCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<CourseDTO> result, NetResponse<CourseDTO> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Empty, so the CourseDTO is dropped unless a subclass overrides this.
     */
    @Override
    public void bizSuccess(CourseDTO t) {
    }

    /**
     * Keeps the base class failure handling as is.
     */
    @Override
    public void failure(RPCResult<CourseDTO> result, NetResponse<CourseDTO> response) {
        super.failure(result, response);
    }
}
