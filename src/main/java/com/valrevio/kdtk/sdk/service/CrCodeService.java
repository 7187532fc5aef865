/*
 * Builds request parameters for a set of code, class and history endpoints under /crcodeservice,
 * and hands each request to the inherited engine, which delivers the reply to the caller's
 * INetDataHandler. Every method follows the same pattern: it fills a fresh HashMap, or passes null
 * when nothing is needed, then makes one callPRCWithHandler call with a path constant and a
 * boolean flag. The paths are already absolute and the class has no initOther override, so nothing
 * rewrites them. No state is kept between calls beyond the path fields.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.ClassesTypeDTO;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.CrCodeHistory;
import com.yt.ytdeep.client.dto.CrResourceDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新二维码服务接口
 */
public class CrCodeService extends BaseRPCService {

    /**
     * 二维码接口
     */
    public String INTERFACE_QUERYLISTBYCRCODE = "/crcodeservice/q.do";

    /**
     * 根据crId查试卷
     */
    public String INTERFACE_QUERYLISTBYCRID = "/crcodeservice/qbyid.do";

    /**
     * 根据bookId,crId获取二维码信息
     */
    public String INTERFACE_QUERY_BY_BOOKID_CRID = "/crcodeservice/qbybookidcrid.do";
    /**
     * 获取我的班级
     */
    public String INTERFACE_QUERYMYCLASSES  = "/crcodeservice/myclasses2.do";
    
    /** 根据系统码查找班级*/
    public static String QUERYCLASSBYID = "/crcodeservice/queryclassesbyid.do";
    
    /** 加入班级*/
    public static String JOINCLASS = "/crcodeservice/joinclass.do";
    
    /**
     * Used only by classedType. Static paths like this one are shared by all instances, while the
     * non-static String paths are per-object fields that can be reassigned on one instance alone.
     */
    public static String CLASSESTYPE = "/crcodeservice/classestype.do";
    
    /**
     * Used only by containerInfo, whose reply is a map keyed by Long.
     */
    public static String CONTAINER_INFO = "/crcodeservice/containerinfo.do";
    
    /**
     * crCode code查找班级
     */
    public String INTERFACE_QUERYCLASSBYCODE = "/crcodeservice/queryclassbycode.do";
    
    /**
     * 查询作业历史记录
     */
    public String INTERFACE_QUERY_HISTORY_LIST = "/crcodeservice/historys.do";
    /**
     * This is the path queryHistoryList requests, rather than INTERFACE_QUERY_HISTORY_LIST.
     */
    public String INTERFACE_QUERY_HISTORY_LIST2 = "/crcodeservice/historys2.do";
    
    /**
     * 置顶
     */
    public String INTERFACE_HISTORY_SETTOP = "/crcodeservice/uptop.do";
    
    /**
     * 删除
     */
    public String INTERFACE_HISTORY_DELETE = "/crcodeservice/delrecords.do";
    

    /**
     * 根据名字搜寻班级
     */
    public String INTERFACE_QUERYBYNAME = "/crcodeservice/qbyname.do";

    /**
     * 新版获取创建的班级
     */
    public String MY_CREATE_CLASSES  = "/crcodeservice/mycreateclasses.do";
    
    /**
     * 新版获取创建的列表
     */
    public String MY_CREATE_BOOKS  = "/crcodeservice/mycreatebooks.do";
    
    /**
     * 新版获取加入的班级
     */
    public String MY_JOIN_CLASSED  = "/crcodeservice/myjoinclasses.do";
    
    
    public CrCodeService() {
        super();
    }

    /**
     * Hands the engine to BaseRPCService; every method below calls through the inherited engine
     * field.
     */
    public CrCodeService(RPCEngine engine) {
        super(engine);
    }

    /**
     * 根据二维码获取试卷信息
     * 
     * @param crCode
     * @param fromScanner 是否为扫描获取的二维码
     * @param handler
     */
    public void queryBycrCode(String crCode, boolean fromScanner, INetDataHandler<CRCodeResult> handler) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("code", crCode);
        // The source key is added only for scanned codes; for typed codes it is left out entirely
        // rather than sent with another value.
        if (fromScanner) {
            param.put("source", "scan");
        }
        engine.callPRCWithHandler(INTERFACE_QUERYLISTBYCRCODE, false, param, handler);
    }

    /**
     * 根据二维码id获取试卷信息 带签名参数
     * 
     * @param qrid
     * @param sign 签名
     * @param handler
     */
    public void queryByQrId(final Long qrid, final String sign, INetDataHandler<CRCodeResult> handler) {
        Map<String, String> param = new HashMap<String, String>();
        // "" + qrid turns the Long into its decimal text, so 1024 becomes "1024"; a null qrid
        // becomes the text "null".
        param.put("crid", "" + qrid);
        param.put("sign", sign);
        engine.callPRCWithHandler(INTERFACE_QUERYLISTBYCRID, false, param, handler);
    }

    /**
     * 根据crId，bookId获取二维码内容
     * 
     * @param crId
     * @param bookId
     * @param handler
     */
    public void queryByBookIdCrId(Long crId, Long bookId, INetDataHandler<CRCodeResult> handler) {
        Map<String, String> param = new HashMap<String, String>();
        // Both ids are converted with "" +, so a null crId or bookId is sent as the text "null".
        param.put("crId", "" + crId);
        param.put("bookId", "" + bookId);
        engine.callPRCWithHandler(INTERFACE_QUERY_BY_BOOKID_CRID, false, param, handler);
    }

    /**
     * 获取我的班级
     * 
     * @param pageNo
     * @param pageSize
     * @param result
     */
    public void myclasses(final Integer pageNo, final Integer pageSize, INetDataHandler<List<CrCodeDTO>> result) {
        // The Integer values go in as objects, so a null pageNo or pageSize is stored as a null
        // entry rather than skipped.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_QUERYMYCLASSES, false, params, result);
    }
    
    /**
     * 新版获取创建的班级
     * 
     * @param result
     */
    public void mycreateclasses(INetDataHandler<List<CrCodeDTO>> result) {
        // There are no parameters, so null takes the place of the map; mycreateclasses,
        // myjoinclasses and mycreatebooks differ only in the path they request.
        engine.callPRCWithHandler(MY_CREATE_CLASSES, false, null, result);
    }
    
    /**
     * 新版获取加入的班级
     * 
     * @param result
     */
    public void myjoinclasses(INetDataHandler<List<CrCodeDTO>> result) {
        engine.callPRCWithHandler(MY_JOIN_CLASSED, false, null, result);
    }
    
    /**
     * 新版获取创建的列表
     * 
     * @param result
     */
    public void mycreatebooks(INetDataHandler<List<CrCodeDTO>> result) {
        engine.callPRCWithHandler(MY_CREATE_BOOKS, false, null, result);
    }
    
    /**
     * 获取班级列表
     * @param tags
     * @param tagYear
     * @param tagOrg
     * @param tagClassType
     * @param pageNo
     * @param pageSize
     * @param result
     */
    public void myclasses(final String tags, final String tagYear, final String tagOrg, final String tagClassType, final Integer pageNo, final Integer pageSize, INetDataHandler<List<CrCodeDTO>> result) {
        // Same endpoint as the paging-only overload, with the four tag filters added; each filter
        // is put even when it is null.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tagYear", tagYear);
        params.put("tagOrg", tagOrg);
        params.put("tagClassType", tagClassType);
        params.put("tags", tags);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_QUERYMYCLASSES, false, params, result);
    }
    
    /**
     * 获取班级，老转新适配器用
     * @param crName
     * @param pageNo
     * @param pageSize
     * @param result
     */
    public void myclasses(final String crName, final Integer pageNo, final Integer pageSize, INetDataHandler<List<CrCodeDTO>> result) {
        // Third overload on the same path: only crName joins the paging values, with no tag
        // filters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("crName", crName);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        engine.callPRCWithHandler(INTERFACE_QUERYMYCLASSES, false, params, result);
    }
    
    /**
     * crcode查找班级
     * @param code
     * @param result
     */
    public void querycalssbycode(String code, INetDataHandler<CRCodeResult> result) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", code);
        engine.callPRCWithHandler(INTERFACE_QUERYCLASSBYCODE, false, params, result);
    }
    
    /**
     * 根据id查找班级
     * @param id
     * @param result
     */
    public void queryById(long id, INetDataHandler<CrCodeDTO> result){
        // The primitive id is boxed into a Long in the Object map.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        engine.callPRCWithHandler(QUERYCLASSBYID, false, params, result);
    }
    
    /**
     * 根据id加入班级
     * @param id
     * @param nick
     * @param result
     */
    public void joinClass(long id, String nick, INetDataHandler<BaseType> result){
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", id);
        params.put("nick", nick);
        engine.callPRCWithHandler(JOINCLASS, false, params, result);
    }
    
    /**
     * 获取班级分类
     * @param result
     */
    public void classedType(INetDataHandler<List<ClassesTypeDTO>> result){
        // The only call in this class that passes true as the engine's boolean flag; every other
        // method here passes false.
        engine.callPRCWithHandler(CLASSESTYPE, true, null, result);
    }
    
    /**
     * 获取容器资源信息
     * @param sectionIds
     * @param result
     */
    public void containerInfo(String  sectionIds, INetDataHandler<Map<Long,CrResourceDTO>> result){
        // sectionIds goes out as one string exactly as given; the reply maps each Long key to a
        // CrResourceDTO.
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("sectionIds", sectionIds);
        engine.callPRCWithHandler(CONTAINER_INFO, false, params, result);
    }
    
    /**
     * 获取作业的历史记录
     * @param handler
     */
    public void queryHistoryList(INetDataHandler<List<CrCodeHistory>> handler) {
        engine.callPRCWithHandler(INTERFACE_QUERY_HISTORY_LIST2, false, null, handler);
    }
    
    /**
     * “置顶”/“取消置顶”
     * @param qrId
     * @param top
     * @param handler
     */
    public void setHistoryTop(long qrId, boolean top, INetDataHandler<BaseType> handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", "" + qrId);
        // top true sends type "1" and false sends "0"; for example, setHistoryTop(42, true) sends
        // id "42" and type "1".
        params.put("type", top ? "1" : "0");
        engine.callPRCWithHandler(INTERFACE_HISTORY_SETTOP, false, params, handler);
    }
    
    /**
     * 删除历史记录
     * @param ids
     * @param handler
     */
    public void deleteHistoryList(List<Long> ids, INetDataHandler<BaseType> handler) {
        Map<String, String> params = new HashMap<String, String>();
        // The whole id list is folded into a single ids value by StringUtil.listToString, so one
        // request covers every listed record.
        params.put("ids", StringUtil.listToString(ids));
        engine.callPRCWithHandler(INTERFACE_HISTORY_DELETE, false, params, handler);
    }

    /**
     * 根据名称搜寻班级列表
     * @param keyword
     * @param pageNo
     * @param pageSize
     * @param handler
     */
    public void queryByName(String keyword, int pageNo, int pageSize, INetDataHandler<List<CrCodeDTO>> handler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", keyword);
        // Page values are sent as decimal text, so pageNo 2 and pageSize 20 become "2" and "20".
        params.put("pageNO", "" + pageNo);
        params.put("pageSize", "" + pageSize);
        engine.callPRCWithHandler(INTERFACE_QUERYBYNAME, false, params, handler);
    }
}
