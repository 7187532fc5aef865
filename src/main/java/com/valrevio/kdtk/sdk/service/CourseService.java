/*
 * Switches the current course, fetches the full, similar and selected course lists, and updates
 * the selected ids. Paths start as bare names, and initOther prefixes each with the inherited
 * serviceName once per class, guarded by a static flag. list and pcids each have two overloads
 * that hit the same path: one reports to a BaseNetCallBack through callPRC and the other to an
 * INetDataHandler through callPRCWithHandler.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.CourseDTO;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 课程查询服务
 * 
 */
public class CourseService extends BaseRPCService {

    public static String INTERFACE_CHANGE = "change.do";

    public static String INTERFACE_LIST = "list.do";
    
    public static String INTERFACE_SIM_LIST = "simcourses.do";
    
    public static String INTERFACE_PCIDS = "pcids.do";
    
    public static String INTERFACE_UPDATEPCIDS = "updatepcids.do";

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        // Without this guard a second instance would prefix the already-prefixed paths again; with
        // it, a later instance's serviceName is ignored.
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        INTERFACE_CHANGE = serviceName + INTERFACE_CHANGE;
        INTERFACE_LIST = serviceName + INTERFACE_LIST;
        INTERFACE_SIM_LIST = serviceName + INTERFACE_SIM_LIST;
        INTERFACE_PCIDS = serviceName + INTERFACE_PCIDS;
        INTERFACE_UPDATEPCIDS = serviceName + INTERFACE_UPDATEPCIDS;
    }

    public CourseService() {
    }

    public CourseService(RPCEngine engine) {
        super(engine);
    }

    public void changeCouse(Long newCourseId, BaseNetCallBack<LoginDTO> loginDTO) {
        // The new id travels inside a CourseDTO body, and the reply is typed as a LoginDTO rather
        // than a course.
        CourseDTO courseDTO = new CourseDTO();
        courseDTO.setId(newCourseId);
        engine.callPRC(INTERFACE_CHANGE, courseDTO, false, null, loginDTO);
    }
    
    public void list(BaseNetCallBack<List<CourseDTO>> courseDTOs) {
        engine.callPRC(INTERFACE_LIST, null, false, null, courseDTOs);
    }
    
    public void simlist(BaseNetCallBack<List<CourseDTO>> courseDTOs) {
        engine.callPRC(INTERFACE_SIM_LIST, null, false, null, courseDTOs);
    }
    
    public void pcids(BaseNetCallBack<List<CourseDTO>> courseDTOs) {
        engine.callPRC(INTERFACE_PCIDS, null, false, null, courseDTOs);
    }
    
    public void pcids(INetDataHandler<List<CourseDTO>> handler) {
        engine.callPRCWithHandler(INTERFACE_PCIDS, false, null, handler);
    }
    
    public void list(INetDataHandler<List<CourseDTO>> handler) {
        engine.callPRCWithHandler(INTERFACE_LIST, false, null, handler);
    }
    
    /**
     * 更新选中的课程信息
     * @param cids
     * @param handler
     */
    public void updatepcids(String cids, INetDataHandler<List<CourseDTO>> handler) {
        Map<String, String> params = new HashMap<String,String>();
        // cids is sent as one preformatted string; this method does not join or check it.
        params.put("cids", cids);
        engine.callPRCWithHandler(INTERFACE_UPDATEPCIDS, false, params, null, handler);
    }
}
