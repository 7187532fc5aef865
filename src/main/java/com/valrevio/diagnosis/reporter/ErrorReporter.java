package com.valrevio.diagnosis.reporter;

import android.content.Context;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.diagnosis.model.ResourceViewErrorEvent;
import com.valrevio.kdtk.sdk.service.ResViewErrorService;
import com.valrevio.kdtk.util.NetworkUtil;

/**
 * Reports a resource that failed to play (ResourceViewErrorEvent) to the server
 * (ResViewErrorService). Without a network or the service nothing is sent; a failed report is
 * only logged, as the viewing log keeps the error too.
 */
public class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    private final Context context;

    public ErrorReporter(Context context) {
        this.context = context;
    }

    public void reportErrorEvent(final ResourceViewErrorEvent event) {
        if (event == null || !NetworkUtil.isNetworkConnected(context)) {
            return;
        }
        ResViewErrorService service = BeanManager.getBean(ResViewErrorService.class);
        if (service == null) {
            return;
        }
        service.add(event, new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                Logger.d(TAG, "play error reported");
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                Logger.w(TAG, "play error not reported");
                return true;
            }
        });
    }
}
