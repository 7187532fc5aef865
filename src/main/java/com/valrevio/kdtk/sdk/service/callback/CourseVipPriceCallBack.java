/*
 * Handles a reply holding a list of CourseVipPriceDTO. The list reaches bizSuccess, which is empty
 * here, only when the RPC result reports success, and failure goes to the base class.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CourseVipPriceDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

@SuppressWarnings("ALL")
public class CourseVipPriceCallBack extends BaseNetLoadCallBack<List<CourseVipPriceDTO>>{
    public CourseVipPriceCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    /**
     * Set only by the Type constructor; after the Class constructor it stays null.
     */
    Activity activity;
    /**
     * A Type can describe List<CourseVipPriceDTO> with its element type, which a Class cannot.
     */
    public CourseVipPriceCallBack(Activity context, Type rawType) {
        super(context, rawType);
        activity = context;
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<CourseVipPriceDTO>> result, NetResponse<List<CourseVipPriceDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(List<CourseVipPriceDTO> t) {
    }

    @Override
    public void failure(RPCResult<List<CourseVipPriceDTO>> result, NetResponse<List<CourseVipPriceDTO>> response) {
        super.failure(result, response);
    }
}
