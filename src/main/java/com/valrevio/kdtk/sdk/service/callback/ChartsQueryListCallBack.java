/*
 * Delivers a list of ChartsDTO to the BaseActivity that made the request, together with the tag
 * given at construction. Unlike the other callbacks here, it extends BaseNetCallBack rather than
 * BaseNetLoadCallBack.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.ChartsDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

public class ChartsQueryListCallBack extends BaseNetCallBack<List<ChartsDTO>> {

    /**
     * Null unless the three-argument constructor is used; it is passed to setNetData as is.
     */
    private String tag;

    public ChartsQueryListCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
    }

    public ChartsQueryListCallBack(Activity context, Type rawType) {
        super(context, rawType);
    }

    public ChartsQueryListCallBack(Activity context, Type rawType, String tag) {
        super(context, rawType);
        this.tag = tag;
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<ChartsDTO>> result, NetResponse<List<ChartsDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Casts the inherited context field, so the request must come from a BaseActivity. The
     * two-argument constructors send a null tag.
     */
    @Override
    public void bizSuccess(List<ChartsDTO> t) {
        ((BaseActivity) context).setNetData(tag,t);
    }

    @Override
    public void failure(RPCResult<List<ChartsDTO>> result, NetResponse<List<ChartsDTO>> response) {
        super.failure(result, response);
    }
}
