/*
 * Wraps the paper endpoints: fetching papers by type, channel, item ids, exercise or homework
 * code, submitting answers, home statistics and lists, answer cards and image-paper addresses. The
 * path fields start as bare names, and initOther prepends the inherited serviceName to them once.
 * Every method reads its path at call time, so the paths are only full after that run. Several
 * operations, such as indexstatistics and pdfurl, come as a pair: one overload takes a
 * BaseNetCallBack and goes through callPRC, the other takes an INetDataHandler and goes through
 * callPRCWithHandler, with the same parameters.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.ExamPaperDTO;
import com.yt.ytdeep.client.dto.FinishExerciseDTO;
import com.yt.ytdeep.client.dto.IndexPersonStatisticsDTO;
import com.yt.ytdeep.client.dto.PaperExamCradDTO;
import com.yt.ytdeep.client.dto.UserExamItemDTO;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.kdtk.sdk.service.callback.ExamPaperLoadSubmitCallBack;
import com.valrevio.kdtk.sdk.service.callback.ExamPaperSubmitCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 试卷的服务
 */
public class ExamPaperService extends BaseRPCService {
    /** 提交试卷 接口 */
    public static String INTERFACE_SUBMIT = "submitexam2.do";

    /** 获取试卷 */
    public static String INTERFACE_GETPAPER = "getpaper.do";
    
    /** 首页做题统计信息接口 */
    public static String INTERFACE_INDEXSTATISTICS  = "indexpersonstatistics.do";
    
    /** 真题列表 */
    public static String INTERFACE_TRUELIST  = "truelist.do";
    
    /** 模拟测试列表*/
    public static String INTERFACE_SIMLIST  = "simlist.do";
    
    /**
     * 获取试卷卡
     */
    public static String INTERFACE_EXAMCARD = "examcard.do";
    
    /**
     * 获取图片试卷地址
     */
    public static String INTERFACE_PDFURL = "paperpdfurl.do";
    
    /**
     * 根据练习id重新取到试卷
     */
    public static String INTERFACE_REGETPAPER = "regetpaper.do";
    
	/**
	 * 获取试卷信息
	 */
	public static String INTERFACE_QUERY_PAPER = "queryById.do";
	/**
	 * 获取作业试卷信息
	 */
	public static String INTERFACE_QUERY_HOMEWORK_PAPER = "gethomeworkpaper.do";
	
    /**
     * Both constructors defer to BaseRPCService; path prefixing happens in initOther, not here.
     */
    public ExamPaperService() {
        super();
    }

    public ExamPaperService(RPCEngine engine) {
        super(engine);
    }

    /**
     * The paths are static, so they are prefixed once, by the first instance; later instances
     * (a new engine, a restarted application) find them done.
     */
    private static boolean pathsPrefixed;

    /**
     * Prefixes all ten relative paths with serviceName. The fields are static, so the prefixed
     * values are shared by every instance, and only the first run prefixes them.
     */
    @Override
    public void initOther(RPCEngine engine) {
        // The flag is static, so the first instance to reach this point sets the prefix for all of
        // them, and a later instance with a different serviceName still uses the first one's
        // paths. Without this guard, each new instance would prepend serviceName again.
        if (pathsPrefixed) {
            return;
        }
        // The flag is set before the assignments below, so any later call returns at once.
        pathsPrefixed = true;
        // Each line joins the prefix and a bare name; with a serviceName of "/x/", "getpaper.do"
        // becomes "/x/getpaper.do". this.serviceName and plain serviceName refer to the same
        // inherited field.
        INTERFACE_GETPAPER = this.serviceName + INTERFACE_GETPAPER;
        INTERFACE_SUBMIT = this.serviceName + INTERFACE_SUBMIT;
        INTERFACE_TRUELIST = this.serviceName + INTERFACE_TRUELIST;
        INTERFACE_INDEXSTATISTICS = this.serviceName + INTERFACE_INDEXSTATISTICS;
        INTERFACE_SIMLIST = serviceName + INTERFACE_SIMLIST;
        INTERFACE_EXAMCARD = serviceName + INTERFACE_EXAMCARD;
        INTERFACE_PDFURL = serviceName + INTERFACE_PDFURL;
        INTERFACE_REGETPAPER = serviceName + INTERFACE_REGETPAPER;
        INTERFACE_QUERY_PAPER = serviceName + INTERFACE_QUERY_PAPER;
        INTERFACE_QUERY_HOMEWORK_PAPER=this.serviceName+INTERFACE_QUERY_HOMEWORK_PAPER;
    }

    /**
     * 根据试题类型和频道获取试卷
     * 
     * @param excerType
     * @param channelId
     * @param examPaperId
     * @param paperCallBack
     */
    public void getPaper(Integer excerType, Long channelId, Long examPaperId, BaseNetCallBack<ExamPaperDTO> paperCallBack) {
        // Each value is turned into text with "" +, so a null excerType, channelId or examPaperId
        // is sent as the string "null" rather than left out.
        Map<String, String> params = new HashMap<String, String>();
        params.put("excerType", "" + excerType);
        params.put("channelId", "" + channelId);
        params.put("examPaperId", "" + examPaperId);
        engine.callPRC(INTERFACE_GETPAPER, params, false, null, paperCallBack);
    }

    /**
     * 根据试卷id获取试卷
     * @param examPaperId
     * @param result
     */
    public void getPaper(Long examPaperId, INetDataHandler<ExamPaperDTO> result) {
    	// Unlike the other getPaper, only examPaperId is sent, still converted to text, and the
    	// reply goes through the handler form.
    	Map<String,Object> params = new HashMap<String, Object>();
    	params.put("examPaperId", "" + examPaperId);
        engine.callPRCWithHandler(INTERFACE_GETPAPER, false, params, result);
    }
    
    /**
     * 根据题目id串获取试卷
     * 
     * @param excerType 试题类型
     * @param itemsId 题目id串
     * @param paperCallBack 回调函数
     */
    public void getPaperByItemsId(Integer excerType, String itemsId, BaseNetCallBack<ExamPaperDTO> paperCallBack) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("excerType", "" + excerType);
        // Shares the getpaper path with both getPaper overloads; the item ids go under itemIdstr
        // in place of the channel and paper ids.
        params.put("itemIdstr", itemsId);
        engine.callPRC(INTERFACE_GETPAPER, params, false, null, paperCallBack);
    }
    
    /**
     * 获取试卷列表
     * 
     * @param paperType
     * @param paperList
     */
    public void getPaperList(Integer paperType, BaseNetCallBack<List<ExamPaperDTO>> paperList) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("paperType", paperType);
        // paperType is stored as an Integer object without conversion, unlike the text values in
        // getPaper.
        engine.callPRC(INTERFACE_QUERY, params, true, null, paperList);
    }
    
    /**
     * 提交试卷
     * 
     * @param userExamItemDTO 用户做题的信息
     * @param result
     */
    public void submitExamPaper(UserExamItemDTO userExamItemDTO, INetDataHandler<FinishExerciseDTO> result) {
        // Only this overload sends extra form parameters: unToast set to "1" travels with the
        // answer DTO, which fills the slot where other methods pass a parameter map.
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(INTERFACE_SUBMIT, false, userExamItemDTO, formParams, result);
    }
    /**
     * 提交试卷
     * 
     * @param userExamItemDTO 用户做题的信息
     * @param resultDTO
     */
    public void submitExamPaper(UserExamItemDTO userExamItemDTO, ExamPaperSubmitCallBack resultDTO) {
        // Same path and DTO as the handler overload, but with no form parameters; the callback's
        // static type decides which overload runs.
        engine.callPRC(INTERFACE_SUBMIT, userExamItemDTO, false, null, resultDTO);
    }

    /**
     * 提交试卷
     * 
     * @param userExamItemDTO 用户做题的信息
     * @param resultDTO
     */
    public void submitExamPaper(UserExamItemDTO userExamItemDTO, ExamPaperLoadSubmitCallBack resultDTO) {
        // Differs from the previous overload only in the callback type it accepts.
        engine.callPRC(INTERFACE_SUBMIT, userExamItemDTO, false, null, resultDTO);
    }
    
    /**
     * 回调方式 获取首页做题的统计信息
     * 
     * @param data 回调
     */
    public void indexstatistics(BaseNetCallBack<IndexPersonStatisticsDTO> data) {
        engine.callPRC(INTERFACE_INDEXSTATISTICS, null, false, null, data);
    }

    /**
     * Handler方式 获取首页做题的统计信息
     * 
     * @param data 回调
     */
    public void indexstatistics(INetDataHandler<IndexPersonStatisticsDTO> data) {
        // Uses the five-argument form with both the parameter slot and the form-parameter slot
        // null, matching the callback version, which also sends nothing.
        engine.callPRCWithHandler(INTERFACE_INDEXSTATISTICS, false, null, null, data);
    }
    
    /**
     * 获取首页真题列表
     * 
     * @param data 回调
     */
    public void truelist(BaseNetCallBack<List<ExamPaperDTO>> data) {
        engine.callPRC(INTERFACE_TRUELIST, null, false, null, data);
    }
    
    
    /**
     * 获取首页模拟测试列表
     * 
     * @param courseId
     * @param data 回调
     */
    public void simlist(String courseId,BaseNetCallBack<List<ExamPaperDTO>> data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("courseId", courseId);
        // courseId is the only parameter, and a null courseId is stored as a null entry.
        engine.callPRC(INTERFACE_SIMLIST, map, false, null, data);
    }

    /**
     * 获取图片试卷
     * 
     * @param paperId
     * @param sign
     * @param data
     */
    public void pdfurl(String paperId, String sign, BaseNetCallBack<BaseType> data) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("paperId", paperId);
        map.put("sign", sign);
        // Sends the same paperId and sign keys as the handler overload below.
        engine.callPRC(INTERFACE_PDFURL, map, false, null, data);
    }
    
    /**
     * 获取图片试卷的地址 Handler方式
     * 
     * @param paperId
     * @param sign
     * @param result
     */
    public void pdfurl(String paperId, String sign, INetDataHandler<BaseType> result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("paperId", paperId);
        map.put("sign", sign);
        engine.callPRCWithHandler(INTERFACE_PDFURL, false, map, result);
    }
    
    /**
     * 根据paperId，获取试卷卡
     * 
     * @param paperId 
     * @param result
     */
    public void examcard(final Long paperId, INetDataHandler<PaperExamCradDTO> result) {
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("paperId", paperId);
        // Here paperId goes in as a Long object, while the String overload sends the text it is
        // given; form parameters are null.
        engine.callPRCWithHandler(INTERFACE_EXAMCARD, false, map, null,result);
    }

    /**
     * 获取试卷卡
     * @param qrtext
     * @param paperId
     * @param handler
     */
    public void examcard(final String qrtext, final String paperId, INetDataHandler<PaperExamCradDTO> handler) {
    	Map<String, String> map = new HashMap<String, String>();
    	// qrtext takes precedence: paperId is sent only when StringUtil.isNotBlank rejects qrtext,
    	// and if both are rejected the map goes out empty. When both are accepted, only qrtext is
    	// sent.
    	if (StringUtil.isNotBlank(qrtext)) {
			map.put("qrtext", qrtext);
		}else if (StringUtil.isNotBlank(paperId)) {
			map.put("paperId", paperId);
		}
        // Passes true as the engine flag, unlike the Long overload.
        engine.callPRCWithHandler(INTERFACE_EXAMCARD, true, map, handler);
    }
    
    /**
     * 根据练习id取到之前的试卷
     * @param exerciseId
     * @param result
     */
    public void regetpaper(Long exerciseId, INetDataHandler<ExamPaperDTO> result) {
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("exerciseId", exerciseId);
        engine.callPRCWithHandler(INTERFACE_REGETPAPER, false, params, result);
    }


	/**
	 * 获取试卷信息
	 * @param paperId
	 * @param result
	 */
	public void querypaper(Long paperId, INetDataHandler<ExamPaperDTO> result) {
		// Delegates with a null qrid, which routes the request to the plain paper query.
		querypaper(paperId, null, result);
	}


	/**
	 * 获取试卷信息，qrid不为空时获取作业试卷信息
	 * @param paperId
	 * @param qrid
	 * @param result
	 */
	public void querypaper(Long paperId, Long qrid,INetDataHandler<ExamPaperDTO> result) {
		// A null qrid selects INTERFACE_QUERY_PAPER with the id under "id". Any non-null qrid
		// selects the homework path with paperId and homeworkcrid, so querypaper(5L, 9L, h) sends
		// paperId 5 and homeworkcrid 9.
		if (qrid==null) {
    		Map<String, Object> params = new HashMap<String, Object>();
    	    params.put("id", paperId);
    	    engine.callPRCWithHandler(INTERFACE_QUERY_PAPER, false, params, result);
		}else {
			Map<String, Object> params = new HashMap<String, Object>();
    	    params.put("paperId", paperId);
    	    params.put("homeworkcrid", qrid);
    	    engine.callPRCWithHandler(INTERFACE_QUERY_HOMEWORK_PAPER, false, params, result);
		}
	}
}
