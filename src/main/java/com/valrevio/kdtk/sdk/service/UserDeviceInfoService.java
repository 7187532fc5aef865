/*
 * Sends a DeviceMetadata object to one fixed add path through the inherited engine and hands the
 * reply, typed as BaseType, to the caller's handler. The path is absolute, and the class never
 * rewrites it.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.diagnosis.model.DeviceMetadata;

/**
 * <b>功能说明:客户端返回设备全统计信息接口</b>
 */
public class UserDeviceInfoService extends BaseRPCService {
    private static final String SERVICE_PATH                  = "/userdeviceinfoservice/";
    private static final String INTERFACE_ADD                 = SERVICE_PATH + "add.do";

    
    /**
     * 收集用户的设备信息
     */
    public void add(DeviceMetadata deviceMetadata,INetDataHandler<BaseType> result) {
        engine.callPRCWithHandler(INTERFACE_ADD, false,deviceMetadata, result);
    }
}
