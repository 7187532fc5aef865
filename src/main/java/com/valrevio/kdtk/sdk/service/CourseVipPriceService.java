package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.CourseVipPriceDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 课程vip价格查询服务
 * 
 */
public class CourseVipPriceService extends BaseRPCService {

    /**
     * This holds a bare name until the first initOther adds the serviceName prefix.
     */
    public static String INTERFACE_LIST = "list.do";

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        INTERFACE_LIST = serviceName + INTERFACE_LIST;
    }

    public CourseVipPriceService() {
    }

    public CourseVipPriceService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 查询课程vip价格列表。
     * 
     * @param newCourseId 课程Id
     * @param list
     * 
     */
    public void list(Long newCourseId, BaseNetCallBack<List<CourseVipPriceDTO>> list) {
        // The request carries no parameters, so newCourseId has no effect on it.
        engine.callPRC(INTERFACE_LIST, null, false, null, list);
    }
    
    /**
     * 查询课程vip价格列表。
     * @param cid
     * @param result
     */
    public void list(String cid, INetDataHandler<List<CourseVipPriceDTO>> result) {
    	 Map<String, String> params = new HashMap<String,String>();
         // The course id is sent under the key "cid".
         params.put("cid", cid);
    	engine.callPRCWithHandler(INTERFACE_LIST, false, params, result);
    }
}
