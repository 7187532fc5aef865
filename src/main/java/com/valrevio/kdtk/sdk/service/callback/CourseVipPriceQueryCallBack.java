/*
 * Handles a reply carrying one CourseVipPriceDTO. bizSuccessProcess calls bizSuccess with the data
 * only when the RPC result reports success, and failure is passed to the base class unchanged.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CourseVipPriceDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

@SuppressWarnings("ALL")
public class CourseVipPriceQueryCallBack extends BaseNetLoadCallBack<CourseVipPriceDTO>{
    public CourseVipPriceQueryCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    @Override
    public void bizSuccessProcess(RPCResult<CourseVipPriceDTO> result, NetResponse<CourseVipPriceDTO> response) {
        // An unsuccessful result only has its message read into a local, so nothing reaches
        // bizSuccess.
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(CourseVipPriceDTO t) {

    }

    @Override
    public void failure(RPCResult<CourseVipPriceDTO> result, NetResponse<CourseVipPriceDTO> response) {
        super.failure(result, response);
    }
}
