/*
 * Receives a list of ChannelDTO and, when the RPC result reports success, pushes it into the
 * hosting BaseActivity through setNetData. The activity reference is captured at construction, so
 * the context passed in decides where the data lands.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChannelDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 回调的处理方法
 */

public class ChannelQueryListCallBack extends BaseNetLoadCallBack<List<ChannelDTO>> {

    private String tag;

    /**
     * Stores the context only when it is a BaseActivity; any other Activity leaves activity null.
     */
    public ChannelQueryListCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
    }

    /**
     * Both constructors set this field from the context, and bizSuccess reads it.
     */
    private BaseActivity activity;

    /**
     * Casts without checking, so the context must be a BaseActivity or a ClassCastException is
     * thrown here.
     */
    public ChannelQueryListCallBack(Activity context, Type rawType) {
        super(context, rawType);
        activity = (BaseActivity) context;
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<ChannelDTO>> result, NetResponse<List<ChannelDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    @Override
    public void bizSuccess(List<ChannelDTO> t) {
        activity.setNetData(t);
    }

    @Override
    public void failure(RPCResult<List<ChannelDTO>> result, NetResponse<List<ChannelDTO>> response) {
        super.failure(result, response);
    }
}
