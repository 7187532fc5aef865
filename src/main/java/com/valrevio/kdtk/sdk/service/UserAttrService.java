/*
 * Reads and updates per-user attributes: the course tid, the exercise item counts, and device
 * info. The static paths begin as bare names and are prefixed with serviceName once per process by
 * initOther, so the request methods must run after it. getCourseTid alone uses the older callPRC
 * with a dedicated callback type.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.DeviceInfo;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.kdtk.sdk.service.callback.CourseTidQueryCallback;

import java.util.HashMap;
import java.util.Map;

public class UserAttrService extends BaseRPCService {
    public static String INTERFACE_GET_COURSE_TID = "getCourseTid.do";
    public static String INTERFACE_EXERCISE_ITEM_NUM = "exerciseitemnum.do";
    public static String INTERFACE_UPDATE_EXERCISE_ITEM_NUM = "updateexerciseitemnum.do";
    
    public static String INTERFACE_UPDATE_DEVICE_INFO = "updatedeviceinfo.do";

    public UserAttrService() {
    }

    public UserAttrService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        // The flag makes a repeat call return early, so a path such as getCourseTid.do is never
        // prefixed twice.
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        INTERFACE_GET_COURSE_TID = serviceName + INTERFACE_GET_COURSE_TID;
        INTERFACE_EXERCISE_ITEM_NUM = serviceName + INTERFACE_EXERCISE_ITEM_NUM;
        INTERFACE_UPDATE_EXERCISE_ITEM_NUM = serviceName + INTERFACE_UPDATE_EXERCISE_ITEM_NUM;
        
        INTERFACE_UPDATE_DEVICE_INFO = serviceName + INTERFACE_UPDATE_DEVICE_INFO;
        
    }

    /**
     * No parameters are sent. The result goes to the CourseTidQueryCallback passed to callPRC.
     */
    public void getCourseTid(CourseTidQueryCallback callback) {
        engine.callPRC(INTERFACE_GET_COURSE_TID, null, false, null, callback);
    }
    /**
     * The counts arrive as a map from Integer keys to Integer values.
     */
    public void getExerciseItemNum(INetDataHandler<Map<Integer,Integer>> result) {
        engine.callPRCWithHandler(INTERFACE_EXERCISE_ITEM_NUM, false, null, result);
    }
    
    public void updateDeviceInfo(int dpi) {
    	DeviceInfo dInfo = new DeviceInfo();
    	// The value is scaled and rounded to the nearest int. For example, 480 becomes 384, and
    	// 401 becomes 320.8, which rounds to 321.
    	dInfo.setDpi(Math.round(dpi*0.8f)); // 设置发送给后台的dpi为设备dpi的0.8倍
    	// No handler is passed, so this method gives the caller no result.
    	engine.callPRCWithHandler(INTERFACE_UPDATE_DEVICE_INFO, false, dInfo, null);
    }

    public void updateExerciseItemNum(String exerciseType, String itemNum, INetDataHandler<BaseType> result) {
        Map<String, String> params = new HashMap<>();
        // The exerciseType argument is sent under the key excerType, and itemNum is sent as text.
        params.put("excerType", exerciseType);
        params.put("itemNum", itemNum);
        engine.callPRCWithHandler(INTERFACE_UPDATE_EXERCISE_ITEM_NUM, false, params, result);
    }
}
