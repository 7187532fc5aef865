/*
 * Wraps the live-room endpoints as asynchronous calls on the inherited engine. Each public method
 * packs its arguments into a parameter map keyed by the server's field names, picks one of the
 * path constants, and hands the map and the handler to callPRCWithHandler, which sends the typed
 * result to that handler. No state is kept between calls, so the methods can be called in any
 * order. Seven calls (detail, status, both comment lists, both viewer-count changes and the
 * question list) also send a formParams map holding unToast=1; the publish, subscribe, upvote,
 * ask, discussion-list and delete calls do not.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.LiveDTO;
import com.yt.ytdeep.client.dto.LiveStatusDTO;
import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * liveservice 接口
 * 
 */
public class LiveService extends BaseRPCService {

    private static String QUERY_BY_ID = "/liveservice/querybyid.do";

    private static String LIVE_STATUS = "/liveservice/livestatus.do";

    /**
     * Path for publishComment; its reply is typed as a list of statuses, not as a plain
     * acknowledgment.
     */
    private static String PUBLISH_COMMENT = "/statusesservice/newstatuses/v2.do";

    /**
     * Shared by getComments and pollingComments, so the two methods reach the same endpoint.
     */
    private static String GET_COMMENTS = "/statusesservice/livestatuses.do";

    private static String PLUS_LIVE_NUM = "/liveservice/pluslivenums.do";

    private static String MINUS_LIVE_NUM = "/liveservice/minuslivenums.do";

    private static String SUB_LIVE = "/usersubscribeservice/sublive.do";

    private static String IS_SUB = "/usersubscribeservice/issub.do";

    /**
     * Upvotes one question status by its own id, unlike LIVE_UPVOTE, which targets the whole live
     * by liveId.
     */
    private static String ASK_QUESTION_UPVOTE = "/statusesservice/statusupvote.do";

    private static String LIVE_UPVOTE = "/liveservice/upvote.do";

    private static String GET_QUESTION_LIST = "/statusesservice/livequestionlist.do";

    private static String ASK_QUESTION = "/statusesservice/newquestion.do";

    /**
     * 获取讨论列表
     */
    private static String GET_MANAGEMENT_DISCUSS_LIST = "/statusesservice/statusesdesc.do";

    /**
     * 删除用户评论
     */
    private static String DELETE_STATUSES = "/statusesservice/delstatuses.do";

    /**
     * 直播间详细获取参数<br>
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param useCache
     *            是否使用缓存
     * @param result
     *            回调的返回对象handler
     */
    public void liveDetail(long liveId, boolean useCache, INetDataHandler<LiveDTO> result) {
        // liveDetail is the only method in this class that forwards the caller's useCache; every
        // other call here passes false.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(QUERY_BY_ID, useCache, param, formParams, result);
    }

    /**
     * 当前直播间的状态
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void liveStatus(long liveId, INetDataHandler<LiveStatusDTO> result) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");

        // Caching is hard-coded to false here, unlike liveDetail.
        engine.callPRCWithHandler(LIVE_STATUS, false, param, formParams, result);
    }

    /**
     * 发表一条评论<br>
     * 
     * @param statusDTO
     *            评论对象
     * @param lastId
     *            上一次的评论id
     * @param result
     *            回调的返回对象handler
     */
    public void publishComment(StatusesDTO statusDTO, Long lastId,
            INetDataHandler<List<StatusesDTO>> result) {
        // Copies five fields from statusDTO one by one, so no other field on the DTO is sent.
        // statusDTO must be non-null or the first getter throws NullPointerException. Null field
        // values are still put as keys.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("userName", statusDTO.getUserName());
        param.put("txtcontent", statusDTO.getTxtcontent());
        param.put("userPhoto", statusDTO.getUserPhoto());
        param.put("targetId", statusDTO.getTargetId());
        param.put("targetType", statusDTO.getTargetType());
        // lastId is optional: when it is null the key is left out entirely rather than sent as
        // null.
        if (lastId != null) {
            param.put("lastId", lastId);
        }
        // Uses the four-argument overload with no formParams, so no unToast field goes with this
        // request.
        engine.callPRCWithHandler(PUBLISH_COMMENT, false, param, result);
    }

    /**
     * 获取评论列表
     * 
     * <li>lastId:上一次的评论id
     * <li>liveId:直播id
     * 
     * @param lastId
     *            上一页列表中最后一条数据id
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void getComments(Long lastId, Long lastTime, Long liveId, int pageSize, int pageNo,
            INetDataHandler<List<StatusesDTO>> result) {
        // Builds the query from optional cursor keys: lastId and lastTime are added only when
        // non-null, and pageSize and pageNo only when positive. For example, pageSize 20, pageNo 0
        // and a null lastId and lastTime produce just {liveId, pageSize=20}.
        Map<String, Object> param = new HashMap<String, Object>();
        if (lastId != null) {
            param.put("lastId", lastId);
        }
        if (lastTime != null) {
            param.put("lastTime", lastTime);
        }
        // liveId is always put, even when null, unlike the optional keys around it.
        param.put("liveId", liveId);
        if (pageSize > 0) {
            param.put("pageSize", pageSize);
        }
        if (pageNo > 0) {
            param.put("pageNo", pageNo);
        }

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(GET_COMMENTS, false, param, formParams, result);
    }

    /**
     * 获取评论列表
     * 
     * <li>lastId:上一次的评论id
     * <li>liveId:直播id
     * 
     * @param lastId
     *            上一页列表中最后一条数据id
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void pollingComments(Long lastId, Long lastTime, Long liveId, int pageSize,
            int pageNo, INetDataHandler<List<StatusesDTO>> result) {
        // Builds the same body for the same path as getComments, key for key, so a change to
        // either method's request has to be made in both.
        Map<String, Object> param = new HashMap<String, Object>();
        if (lastId != null) {
            param.put("lastId", lastId);
        }
        if (lastTime != null) {
            param.put("lastTime", lastTime);
        }
        param.put("liveId", liveId);
        if (pageSize > 0) {
            param.put("pageSize", pageSize);
        }
        if (pageNo > 0) {
            param.put("pageNo", pageNo);
        }

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(GET_COMMENTS, false, param, formParams, result);
    }

    /**
     * 增加观看人数
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void plusLiveNums(long liveId, INetDataHandler<BaseType> result) {
        // Pairing this with minusLiveNums is left to the caller; this class does not track whether
        // a plus was already sent for a live.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(PLUS_LIVE_NUM, false, param, formParams, result);
    }

    /**
     * 减少观看人数
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void minusLiveNums(long liveId, INetDataHandler<BaseType> result) {
        // Mirror of plusLiveNums with the same map and form field, aimed at the minus path.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(MINUS_LIVE_NUM, false, param, formParams, result);
    }

    /**
     * 预约直播
     * 
     * <li>liveId:直播id
     * <li>mobile:手机号
     * <li>validCode:验证码
     * 
     * @param liveId
     *            直播id
     * @param mobile
     *            手机号
     * @param validCode
     *            验证码
     * @param result
     *            回调的返回对象handler
     */
    public void subLive(Long liveId, String mobile, String validCode,
            INetDataHandler<BaseType> result) {
        // All three keys are put even when null. This method does no check of mobile or validCode
        // before sending.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);
        param.put("mobile", mobile);
        param.put("validCode", validCode);
        engine.callPRCWithHandler(SUB_LIVE, false, param, result);
    }

    /**
     * 检查用户是否预约了直播
     * 
     * <li>targetId:直播id
     * <li>targetType:直播类型
     * 
     * @param targetId
     *            直播id
     * @param targetType
     *            直播类型
     * @param result
     *            回调的返回对象handler
     */
    public void isSub(Long targetId, Integer targetType, INetDataHandler<BaseType> result) {
        // Uses the generic targetId and targetType keys rather than liveId, and the answer comes
        // back as a BaseType.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("targetId", targetId);
        param.put("targetType", targetType);
        engine.callPRCWithHandler(IS_SUB, false, param, result);
    }

    /**
     * 为某条问题点赞
     * 
     * <li>id:问题id
     * 
     * @param id
     *            问题id
     * @param result
     *            回调的返回对象handler
     */
    public void questionUpvote(long id, INetDataHandler<BaseType> result) {
        // Only the status id is sent; the live it belongs to is not part of the request.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", id);
        engine.callPRCWithHandler(ASK_QUESTION_UPVOTE, false, param, result);
    }

    /**
     * 为直播点赞
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void liveUpvote(long liveId, INetDataHandler<BaseType> result) {
        // Sends the liveId under the same key name that the other live-service calls use.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);
        engine.callPRCWithHandler(LIVE_UPVOTE, false, param, result);
    }

    /**
     * 查询问答
     * 
     * <li>liveId:直播id
     * 
     * @param liveId
     *            直播id
     * @param result
     *            回调的返回对象handler
     */
    public void getQuestionList(long liveId, INetDataHandler<List<StatusesDTO>> result) {
        // Sends no paging keys, so the whole question list for the live is requested in one call.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("liveId", liveId);

        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");

        engine.callPRCWithHandler(GET_QUESTION_LIST, false, param, formParams, result);
    }

    /**
     * 添加问题
     * 
     * @param question
     *            问题对象
     * @param result
     *            回调的返回对象handler
     */
    public void askQuestion(StatusesDTO question, INetDataHandler<BaseType> result) {
        // Passes the StatusesDTO itself as the parameter object instead of a map, so every field
        // it carries goes to the engine. formParams is null.
        engine.callPRCWithHandler(ASK_QUESTION, false, question, null, result);
    }

    /**
     * 获取讨论列表
     * 
     * @param lastId
     *            上一页最后一条数据id
     * @param targetId
     *            直播id
     * @param targetType
     *            直播类型
     * @param pageSize
     *            每页大小
     * @param result
     *            回调的返回对象handler
     */
    public void getGetManagementDiscussList(Long lastId, Long targetId, Integer targetType, int pageSize,
            INetDataHandler<List<StatusesDTO>> result) {
        // Unlike the other list calls, values are turned into strings first. String.valueOf on a
        // null Long or Integer gives the text "null", so a null targetId or targetType is sent as
        // that text rather than left out; only lastId is skipped when null. pageSize is always
        // sent, even when zero, in which case it becomes "0".
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("targetId", String.valueOf(targetId));
        if (lastId != null) {
            param.put("lastId", String.valueOf(lastId));
        }
        param.put("targetType", String.valueOf(targetType));
        param.put("pageSize", String.valueOf(pageSize));
        engine.callPRCWithHandler(GET_MANAGEMENT_DISCUSS_LIST, false, param, result);
    }
    
    /**
     * 讨论删除
     * 
     * @param targetId
     *            直播id
     * @param targetType
     *            直播类型
     * @param ids
     *            要删除的讨论id
     * @param result
     *            回调的返回对象handler
     */
    public void deleteStatuses(Long targetId, Integer targetType, String ids, INetDataHandler<BaseType> result) {
        // ids goes through as one string that this method neither splits nor checks; targetId and
        // targetType name the live that the deleted discussions belong to.
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("targetId", targetId);
        param.put("targetType", targetType);
        param.put("ids", ids);
        engine.callPRCWithHandler(DELETE_STATUSES, false, param, result);
    }
}
