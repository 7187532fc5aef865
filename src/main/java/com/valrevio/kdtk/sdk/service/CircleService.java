/*
 * Posts, lists, fetches and votes on questions (statuses) and their comments. Each method turns
 * its arguments into a string map, and most of the query methods leave out any key whose argument
 * is null. The map goes to the inherited engine with one of the fixed paths. This class defines no
 * initOther override, and every path is already absolute, so each is used exactly as written. The
 * feed and per-user question queries and comment details report through an INetDataHandler, and
 * the other methods use a BaseNetCallBack.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.CommentDTO;
import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CircleService extends BaseRPCService {
	/**
	 * Absolute paths under one service root; none is rewritten in this class.
	 */
	public static String INTERFACE_QUERY_STATUS_LIST = "/statusesservice/statusesbycidlastid.do";
	public static String INTERFACE_QUERY_STATUS_DETAILS = "/statusesservice/listbyids.do";
	public static String INTERFACE_QUERY_STATUS_BY_USER = "/statusesservice/statusesbyuser.do";
	public static String INTERFACE_QUERY_STATUS_LIST_BY_ID = "/statusesservice/statusesbytargetIdlastid.do";
	public static String INTERFACE_QUERY_COMMENTS = "/statusesservice/commentlist.do";
    /**
     * Used by queryCommentList with a single targetId; queryCommentDetails instead sends a list of
     * ids to INTERFACE_QUERY_COMMENT_DETAIL.
     */
    public static String INTERFACE_QUERY_COMMENT_LIST = "/statusesservice/commentIds.do";
	public static String INTERFACE_QUERY_COMMENT_DETAIL = "/statusesservice/commentlistbyids.do";
	public static String INTERFACE_WRITE_STATUS = "/statusesservice/newstatuses.do";
	public static String INTERFACE_WRITE_COMMENT = "/statusesservice/newcomment.do";
	public static String INTERFACE_PRAISE_STATUS = "/statusesservice/statusupvote.do";
	public static String INTERFACE_PRAISE_COMMENT = "/statusesservice/commentupvote.do";
	public static String INTERFACE_DESPISE_STATUS = "/statusesservice/statusdownvote.do";
	public static String INTERFACE_DESPISE_COMMENT = "/statusesservice/commentdownvote.do";
	
	/**
	 * Used by queryQuestionByDisscussId, which sends the id under the key crId.
	 */
	public static String INTERFACE_QUERY_STATUS_BY_DISSCUSS_ID ="/statusesservice/statusesbycridlastid.do";
	
	
	public CircleService(){}
	public CircleService(RPCEngine engine) {
		super(engine);
	}
	
	/**
	 * 发表提问
	 */
	public void writeQuestion(StatusesDTO question, BaseNetCallBack<BaseType> result) {
		// The StatusesDTO itself is the request body rather than a parameter map.
		engine.callPRC(INTERFACE_WRITE_STATUS, question, false, null, result);
	}
	
	/**
	 * 根据话题讨论ID查询问题
	 * @param disscussId
	 * @param lastId
	 * @param handler
	 */
	public void queryQuestionByDisscussId(Long disscussId,Long lastId, INetDataHandler<List<StatusesDTO>> handler){
		HashMap<String, String> param = new HashMap<String, String>();
		// Each key is sent only when its argument is non-null, so a call with both arguments null
		// sends an empty map.
		if(disscussId!=null){
			param.put("crId", disscussId+"");
		}
		if(lastId!=null){
			param.put("lastId", lastId+"");
		}
		// Uses the four-argument callPRCWithHandler, while the other handler-based queries here
		// use the five-argument form with an extra null before the handler.
		engine.callPRCWithHandler(INTERFACE_QUERY_STATUS_BY_DISSCUSS_ID, false, param, handler);
	}
	
	
	/**
	 * 查询问题列表
	 * @param lastId
	 * @param courseIds
	 * @param pageSize
	 * @param handler
	 */
	public void queryQuestionList(Long lastId, ArrayList<Long> courseIds,Integer pageSize, INetDataHandler<List<StatusesDTO>> handler ){
		HashMap<String, String> param = new HashMap<String, String>();
		if(lastId!=null){
			param.put("lastId", lastId+"");
		}
		if(courseIds!=null){
			// The ids become one cids value built by StringUtil.listToString with a comma
			// separator. A null list omits the key, but an empty list is still passed to that
			// helper.
			param.put("cids", StringUtil.listToString(courseIds, ","));
		}
		if(pageSize!=null){
			param.put("pageSize", pageSize+"");
		}
		engine.callPRCWithHandler(INTERFACE_QUERY_STATUS_LIST, false, param, null, handler);
	}

	
	/**
	 * 根据target查询问题
	 */
	public void queryQuestionListByTarget(Long targetId,Integer targetType,Long lastId,Integer pageSize,INetDataHandler<List<StatusesDTO>> handler ){
		HashMap<String, String> param = new HashMap<String, String>();
		// targetId and targetType are always sent, so a null one arrives as the text "null"; only
		// lastId and pageSize are optional.
		param.put("targetId", targetId+"");
		param.put("targetType", targetType+"");
		if(lastId!=null){
			param.put("lastId", lastId+"");
		}
		if(pageSize!=null){
			param.put("pageSize", pageSize+"");
		}
		engine.callPRCWithHandler(INTERFACE_QUERY_STATUS_LIST_BY_ID, false, param, null, handler);
	}
	
	/**
	 * 查询我的提问
	 * @param userId
	 * @param courseIds
	 * @param handler
	 */
	public void queryQuestionByUserCreate(Long userId,ArrayList<Long> courseIds,INetDataHandler<List<StatusesDTO>> handler) {
		HashMap<String, String> param = new HashMap<String, String>();
		// Create and reply lookups share INTERFACE_QUERY_STATUS_BY_USER and differ only in this
		// type value.
		param.put("type", "create");
		if(courseIds!=null){
			param.put("cids", StringUtil.listToString(courseIds, ","));
		}
		// Without a userId the key is left out, and the request carries only type and, if given,
		// cids.
		if(userId!=null){
			param.put("userId", userId+"");
		}
		engine.callPRCWithHandler(INTERFACE_QUERY_STATUS_BY_USER, false, param, null, handler);
	}
	
	/**
	 * 查询我的回复
	 * @param userId
	 * @param courseIds  
	 * @param handler
	 */
	public void queryQuestionByUserReply(Long userId,ArrayList<Long> courseIds,INetDataHandler<List<StatusesDTO>> handler) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("type", "reply");
		if(courseIds!=null){
			param.put("cids", StringUtil.listToString(courseIds, ","));
		}
		if(userId!=null){
			param.put("userId", userId+"");
		}
		engine.callPRCWithHandler(INTERFACE_QUERY_STATUS_BY_USER, false, param, null, handler);
		
	}
	
	/**
	 * 查询话题的详情
	 */
	public void queryQuestionDetails(ArrayList<Long> ids, BaseNetCallBack<List<StatusesDTO>> result){
		HashMap<String, String> param = new HashMap<String, String>();
		// A null ids list sends an empty map to the details endpoint.
		if(ids!=null){
			param.put("ids", StringUtil.listToString(ids, ","));
		}
		engine.callPRC(INTERFACE_QUERY_STATUS_DETAILS, param, false, null, result);
	}
	
	/**
	 * 查询评论列表
	 * @param targetId
	 * @param result
	 */
	public void queryComments(long targetId, BaseNetCallBack<List<CommentDTO>> result) {
		HashMap<String, String> param = new HashMap<String, String>();
		// targetId is a primitive long here, so the key is always present.
		param.put("targetId", targetId+"");
		engine.callPRC(INTERFACE_QUERY_COMMENTS, param, false, null, result);
	}
	
	/**
	 * 回复评论
	 */
	public void writeComment(CommentDTO comment, BaseNetCallBack<BaseType> result) {
		// As in writeQuestion, the CommentDTO is sent as the request body.
		engine.callPRC(INTERFACE_WRITE_COMMENT, comment, false, null, result);
	}

    /**
     * 获取帖子的评论id列表
     * @param targetId
     * @param result
     */
    public void queryCommentList(long targetId, BaseNetCallBack<List<CommentDTO>> result){
        HashMap<String, String> param = new HashMap<String, String>();
        // Same single parameter as queryComments, sent to a different endpoint.
        param.put("targetId", targetId+"");
        engine.callPRC(INTERFACE_QUERY_COMMENT_LIST, param, false, null, result);
    }

	public void queryCommentDetails(ArrayList<Long> ids, INetDataHandler<List<CommentDTO>> handler) {
		HashMap<String, String> param = new HashMap<String, String>();
		// A null ids list omits the key, as in queryQuestionDetails.
		if(ids!=null){
			param.put("ids", StringUtil.listToString(ids, ","));
		}
		engine.callPRCWithHandler(INTERFACE_QUERY_COMMENT_DETAIL, false, param, null, handler);
	}

	/**
	 * 赞话题
	 * @param id
	 * @param result
	 */
	public void praiseQuestion(long id, BaseNetCallBack<BaseType> result) {
		HashMap<String, String> param = new HashMap<String, String>();
		// The four vote methods send the same single id parameter and differ only in the path they
		// choose.
		param.put("id", id+"");
		engine.callPRC(INTERFACE_PRAISE_STATUS, param, false, null, result);
	}
	
	/**
	 * 赞评论
	 * @param id
	 * @param result
	 */
	public void praiseComment(long id, BaseNetCallBack<BaseType> result) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		engine.callPRC(INTERFACE_PRAISE_COMMENT, param, false, null, result);
	}
	
	/**
	 * 踩话题
	 * @param id
	 * @param result
	 */
	public void despiseQuestion(long id, BaseNetCallBack<BaseType> result) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		engine.callPRC(INTERFACE_DESPISE_STATUS, param, false, null, result);
	}
	
	
	/**
	 * 踩评论
	 * @param id
	 * @param result
	 */
	public void despiseComment(long id, BaseNetCallBack<BaseType> result) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", id+"");
		engine.callPRC(INTERFACE_DESPISE_COMMENT, param, false, null, result);
	}
}
