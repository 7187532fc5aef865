/*
 * Receives a list of CourseDTO and, when the RPC result reports success, hands it to the
 * requesting activity through BaseActivity.setNetData. Either constructor may be used; they differ
 * only in whether the response type is given as a Class or as a generic Type.
 */
package com.valrevio.kdtk.sdk.service.callback;

import android.app.Activity;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.valrevio.base.activity.BaseActivity;
import com.valrevio.base.net.BaseNetLoadCallBack;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 查询课程列表回调
 */
public class CourseQueryListCallBack extends BaseNetLoadCallBack<List<CourseDTO>>{
    public CourseQueryListCallBack(Activity context, Class<?> rawType) {
        super(context, rawType);
        activity = context;
    }

    /**
     * Both constructors set this field, and bizSuccess reads it.
     */
    Activity activity;
    public CourseQueryListCallBack(Activity context, Type rawType) {
        super(context, rawType);
        activity = context;
    }

    @Override
    public void bizSuccessProcess(RPCResult<List<CourseDTO>> result, NetResponse<List<CourseDTO>> response) {
        if (result.isSuccess()) {
            bizSuccess(result.getData());
        }else {
            String msg = result.getMsg();
        }
    }

    /**
     * Casts the stored activity to BaseActivity, so the context given at construction must be one,
     * or a ClassCastException is thrown on success.
     */
    @Override
    public void bizSuccess(List<CourseDTO> t) {

        ((BaseActivity)activity).setNetData(t);
    }

    @Override
    public void failure(RPCResult<List<CourseDTO>> result, NetResponse<List<CourseDTO>> response) {
        super.failure(result, response);
    }
}
