/*
 * Handles the reply to a request whose payload is a list of course VIP price DTOs. The base
 * class's response flow calls bizSuccessProcess, which passes the data on to bizSuccess only when
 * the RPC result reports success. Failures go unchanged to the base class handler. bizSuccess is
 * empty, so the list is dropped unless an override handles it.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CourseVipPriceDTO;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class CourseVipPriceQueryListCallBack extends BaseNetLoadCallBack<List<CourseVipPriceDTO>> {

    public CourseVipPriceQueryListCallBack(Activity activity, Class<?> tClass) {
        super(activity, tClass);
    }

    /**
     * Takes a java.lang.reflect.Type rather than a Class, since only a Type can carry the generic
     * element type of a list.
     */
    public CourseVipPriceQueryListCallBack(Activity activity, Type type) {
        super(activity, type);
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<CourseVipPriceDTO>> rpcResult, NetResponse<List<CourseVipPriceDTO>> netResponse) {
        if (rpcResult.isSuccess()) {
            bizSuccess(rpcResult.getData());
        } else {
            rpcResult.getMsg();
        }
    }

    @Override
    public void failure(RPCResult<List<CourseVipPriceDTO>> rpcResult, NetResponse<List<CourseVipPriceDTO>> response) {
        super.failure(rpcResult, response);
    }

    @Override
    public void bizSuccess(List<CourseVipPriceDTO> netData) {
    }
}
