/*
 * Wraps remote calls about exercises. Each method builds its parameters (a string map, an object
 * map or a UserExcerciseDTO) and passes them with a path to the inherited engine. The engine
 * delivers the reply to either a BaseNetCallBack or an INetDataHandler. Four paths are static and
 * relative, and initOther prefixes them with serviceName; DEL is already absolute. Several
 * operations come in a callback form and a handler form that use the same path.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.ChannelDTO;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.UserExcerciseDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserExcerciseService extends BaseRPCService{


	
	//得到当前用户的全部试题集（统计）
	public static String INTERFACE_LIST = "list.do";
	//得到当前用户对某份试卷的答题情况
	public static String INTERFACE_GETPAPERANDUSERANSWER = "getpaperanduseranswer.do";
	//基于某次考试的知识点列表
	public static String INTERFACE_EXAM_LIST = "examlist.do";
	//获取试卷列表
	public static String INTERFACE_RECOMMEND = "recommend.do";

	public static String DEL = "/userexcerciseservice/del.do";
	
	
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
		// The flag is set before the rewrites so that a repeat call returns early; without it a
		// second instance would prefix again, giving serviceName + serviceName + list.do.
		pathsPrefixed = true;
		// The four relative paths are static and rewritten in place.
		INTERFACE_LIST = serviceName + INTERFACE_LIST;
		INTERFACE_EXAM_LIST = serviceName + INTERFACE_EXAM_LIST;
		INTERFACE_GETPAPERANDUSERANSWER = serviceName + INTERFACE_GETPAPERANDUSERANSWER;
		INTERFACE_RECOMMEND = serviceName + INTERFACE_RECOMMEND;
	}
	
	public UserExcerciseService(){
		super();
	}
	
	public void getList(BaseNetCallBack<List<UserExcerciseDTO>> userExcerciseDTOs,int pageSize,int pageNo){
		Map<String,String> p = new HashMap<>();
	    // The numbers become strings by concatenation, so pageSize 20 and pageNo 1 go out as "20"
	    // and "1".
	    p.put("pageSize", "" + pageSize);
	    p.put("pageNo", "" + pageNo);
		engine.callPRC(INTERFACE_LIST,p, false, null, userExcerciseDTOs);
	}
	
	public void getList(int pageSize,int pageNo,INetDataHandler<List<UserExcerciseDTO>> result){
		Map<String,String> p = new HashMap<>();
	    p.put("pageSize", "" + pageSize);
	    p.put("pageNo", "" + pageNo);
		// This uses the same parameters as the callback form, but callPRCWithHandler takes the
		// boolean flag before the parameter map.
		engine.callPRCWithHandler(INTERFACE_LIST,false,p,result);
	}
	
	
	/**
	 * 基于某次考试的知识点列表
	 * @param userExcerciseDTOs
	 */
	public void getExamList(BaseNetCallBack<List<UserExcerciseDTO>> userExcerciseDTOs){
		engine.callPRC(INTERFACE_EXAM_LIST,null, false, null, userExcerciseDTOs);
	}

	public void getRecommond(String excerciseId,BaseNetCallBack<List<ChannelDTO>> channelList){
		Map<String,String> param = new HashMap<>();
		param.put("excerciseid", excerciseId);
		engine.callPRC(INTERFACE_RECOMMEND,param, false, null, channelList);
	}
	
	
    /**得到当前用户对某份试卷的答题情况*
     * 
     * @param finishExerciseDTO
	 */
	public void getpaperanduseranswer(Long exerciesId,BaseNetCallBack<FinishExerciseDTO> finishExerciseDTO){
    	UserExcerciseDTO p = new UserExcerciseDTO();
    	p.setId(exerciesId);
    	// The id travels inside a UserExcerciseDTO rather than a map, and only its id is set.
    	engine.callPRC(INTERFACE_GETPAPERANDUSERANSWER, p,false,null, finishExerciseDTO);
	}
	
	/**得到当前用户对某份试卷的答题情况*
     * 
     * @param result
	 */
	public void getpaperanduseranswer(Long exerciesId,INetDataHandler<FinishExerciseDTO> result){
		UserExcerciseDTO p = new UserExcerciseDTO();
	    p.setId(exerciesId);
	    engine.callPRCWithHandler(INTERFACE_GETPAPERANDUSERANSWER, false, p, result);
	}
	
	public UserExcerciseService(RPCEngine engine) {
		super(engine);
	}

	/**
	 * 删除试卷
	 * 
	 * @param ids
	 * @param result
	 */
	public void del(String ids, INetDataHandler<BaseType> result) {
		Map<String, Object> params = new HashMap<String, Object>();
		// ids is sent unchanged, as one string value under the key ids.
		params.put("ids", ids);
		engine.callPRCWithHandler(DEL, false, params, result);
	}
}
