/*
 * Wraps the channel, study-point and progress endpoints: each public method builds a small
 * parameter map from its arguments and hands it, with one of the static paths, to the inherited
 * engine, which reports to the caller's callback or handler. Most paths start as bare names, and
 * initOther prefixes them with the inherited serviceName once per class. NOTE_KNOWLEDGES is
 * already a full path and is never prefixed. Any call made before initOther has run uses the bare
 * names.
 */
package com.valrevio.kdtk.sdk.service;

import com.yt.ytdeep.client.dto.ChannelDTO;
import com.yt.ytdeep.client.dto.Progress;
import com.yt.ytdeep.client.dto.StudyPointDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelService extends BaseRPCService {
    /**
     * Bare endpoint name until initOther rewrites it to serviceName plus this name, and the same
     * holds for the other INTERFACE_ fields here.
     */
    public static String INTERFACE_ROOTLIST = "rootlist.do";
    public static String INTERFACE_CHILDLIST = "childlist.do";
    public static String INTERFACE_KNOWLEDGES = "knowledges.do";
    public static String INTERFACE_FAVKNOWLEDGES = "favknowledges.do";

    public static String INTERFACE_LISTBYCOURSE = "listbycourse.do";

    public static String INTERFACE_USERPROGRESS = "userprogress.do";
    public static String INTERFACE_USERPEPORTROGRESS = "userreportprogress.do";
    public static String INTERFACE_USERKNOWLEDGEPROGRESSBYCHANNELID = "userknowledgeprogressbychannelid.do";

    /**
     * Already an absolute path, so initOther leaves it alone and noteknowledges uses it as
     * written.
     */
    public static String NOTE_KNOWLEDGES = "/channelservice/usernoteknowledges.do";

    public ChannelService() {}

    public ChannelService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    @Override
    public void initOther(RPCEngine engine) {
        // Because the flag is static, a later instance with a different serviceName keeps the
        // first prefix instead of getting its own.
        if (pathsPrefixed) {
            return;
        }
        pathsPrefixed = true;
        // Each rewrite reads the field's current value, so it must run only once: if serviceName
        // were "/svc/", "rootlist.do" becomes "/svc/rootlist.do", and a second pass would give
        // "/svc//svc/rootlist.do".
        INTERFACE_ROOTLIST = serviceName + INTERFACE_ROOTLIST;
        INTERFACE_CHILDLIST = serviceName + INTERFACE_CHILDLIST;
        INTERFACE_KNOWLEDGES = serviceName + INTERFACE_KNOWLEDGES;
        INTERFACE_FAVKNOWLEDGES = serviceName + INTERFACE_FAVKNOWLEDGES;

        INTERFACE_LISTBYCOURSE = serviceName + INTERFACE_LISTBYCOURSE;
        INTERFACE_USERPROGRESS = serviceName + INTERFACE_USERPROGRESS;
        INTERFACE_USERPEPORTROGRESS = serviceName + INTERFACE_USERPEPORTROGRESS;
        INTERFACE_USERKNOWLEDGEPROGRESSBYCHANNELID = serviceName + INTERFACE_USERKNOWLEDGEPROGRESSBYCHANNELID;
    }

    /**
     * 根据返回类型获取根节点列表
     * 
     * @param type
     *            栏目类型
     * @param result
     */
    public void rootlist(Integer type, BaseNetCallBack<List<ChannelDTO>> result) {
        Map<String, String> map = new HashMap<String, String>();
        // String concatenation turns a null type into the text "null" rather than leaving the key
        // out.
        map.put("type", type + "");
        engine.callPRC(INTERFACE_ROOTLIST, map, false, null, result);
    }

    public void listByCourse(Long cId, BaseNetCallBack<List<ChannelDTO>> result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("courseId", cId + "");
        // Unlike the other callPRC calls in this class, this one passes true as the third
        // argument.
        engine.callPRC(INTERFACE_LISTBYCOURSE, map, true, null, result);
    }

    /**
     * 根据父节点和返回类型获取子节点列表
     * 
     * @param pid
     *            父栏目id
     * @param type
     *            栏目类型
     * @param result
     *            获取子栏目的列表
     */
    public void childlist(Long pid, Integer type, BaseNetCallBack<List<ChannelDTO>> result) {
        Map<String, String> map = new HashMap<String, String>();
        // Both keys are always sent, so a null pid or type arrives as "null".
        map.put("type", type + "");
        map.put("pid", pid + "");
        engine.callPRC(INTERFACE_CHILDLIST, map, false, null, result);
    }

    /**
     * 根据父节点id获取知识点列表
     * 
     * @param channelId
     *            栏目id
     * @param result
     *            获取栏目所属知识点的列表
     */
    public void knowledges(Long channelId, BaseNetCallBack<List<StudyPointDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The id goes in as a Long object rather than text as in rootlist and childlist, so the
        // map is typed for Object values.
        params.put("channelId", channelId);
        engine.callPRC(INTERFACE_KNOWLEDGES, params, false, null, result);
    }

    /**
     * 获取栏目下用户喜欢的知识点的列表
     * 
     * @param channelId
     *            栏目id
     * @param result
     */
    public void favknowledges(Long channelId, BaseNetCallBack<List<StudyPointDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", channelId);
        engine.callPRC(INTERFACE_FAVKNOWLEDGES, params, false, null, result);
    }

    /**
     * Accepts the channel id as any Object and reports through an INetDataHandler;
     * callPRCWithHandler takes the false flag before the map.
     */
    public void noteknowledges(Object channelId, INetDataHandler<List<StudyPointDTO>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("channelId", channelId);
        engine.callPRCWithHandler(NOTE_KNOWLEDGES, false, params, result);
    }

    /**
     * 根据type获得答题的栏目知识点进度
     * 
     * @param type
     * @param result
     */
    public void userprogress(String type, BaseNetCallBack<Map<String, Progress>> result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        engine.callPRC(INTERFACE_USERPROGRESS, params, false, null, result);
    }

    /**
     * 根据考试Id获取所有认知覆盖率
     * 
     * @param exerciseId
     * @param result
     */
    public void userreportprogress(String exerciseId, INetDataHandler<Map<String, Progress>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The type is fixed to ChannelDTO.TYPE_EXERCISE_NUM, so callers choose only the exercise.
        params.put("type", ChannelDTO.TYPE_EXERCISE_NUM);
        params.put("exerciseId", exerciseId);
        engine.callPRCWithHandler(INTERFACE_USERPEPORTROGRESS, false, params, result);
    }

    public void userknowledgeprogressbychannelid(String channelId, INetDataHandler<Map<String, Progress>> result) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The type is fixed to ChannelDTO.TYPE_KNOWLEDGES_VIEW, and the channel id is passed
        // through as a String.
        params.put("type", ChannelDTO.TYPE_KNOWLEDGES_VIEW);
        params.put("channelId", channelId);
        engine.callPRCWithHandler(INTERFACE_USERKNOWLEDGEPROGRESSBYCHANNELID, false, params, result);

    }
}
