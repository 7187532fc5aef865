/*
 * Wraps the notice endpoints: listing notices and notice groups, checking for new notices,
 * fetching details, and deleting groups or notices. Each method builds its own parameter map and
 * calls the engine with caching off and null form fields. The two list overloads share one path
 * string, so the plain list and the grouped, paged list reach the same endpoint and differ only in
 * the fields sent.
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.IListToStringGetVal;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.NoticeDTO;
import com.yt.ytdeep.client.dto.NoticeGroupDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeService extends BaseRPCService {

  public static String INTERFACE_LIST = "/noticeservice/list.do";

  public static String INTERFACE_QUERY = "/noticeservice/querybyid.do";

  public static String HAS_NEW_NOTICE = "/noticeservice/hasnewnotice.do";

  public static String GROUPS_QUERY = "/noticeservice/groups.do";

  public static String DELETE_GROUPS = "/noticeservice/deletegroups.do";

  /**
   * Holds the same string as INTERFACE_LIST.
   */
  public static String GROUP_LIST = "/noticeservice/list.do";

  public static String DELETE_NEWS = "/noticeservice/delete.do";

  public static String NEWS_DETAIL = "/noticeservice/detail.do";
  
  public static String NOTICE_DETAIL = "/noticeservice/notice/detail.do"; 
  /**
   * 所有通知
   */
  public void list(INetDataHandler<List<NoticeDTO>> result) {
    // Sends no parameters at all, unlike the three-argument list overload.
    engine.callPRCWithHandler(INTERFACE_LIST, false, null, null, result);

  }

  /**
   * 通知详细
   */
  public void queryById(Long id, INetDataHandler<NoticeDTO> result) {

    Map<String, Object> param = new HashMap<String, Object>();
    param.put("id", id);

    engine.callPRCWithHandler(INTERFACE_QUERY, false, param, null, result);
  }

  public void hasnewnotice(INetDataHandler<BaseType> result) {

    engine.callPRCWithHandler(HAS_NEW_NOTICE, false, null, null, result);
  }

  public void groups(INetDataHandler<List<NoticeGroupDTO>> result) {
    engine.callPRCWithHandler(GROUPS_QUERY, false, null, null, result);
  }

  public void deletegroups(List<Long> groupIds, INetDataHandler<BaseType> result) {
    Map<String, Object> params = new HashMap<String, Object>();

    // Joins the ids through StringUtil.listToString with ',' as the separator, turning each
    // element into text through getVal. A null element makes toString throw NullPointerException.
    String ids = StringUtil.listToString(groupIds, ",", new IListToStringGetVal() {

      @Override
      public String getVal(Object object) {

        return object.toString();
      }
    });
    params.put("groupIds", ids);

    engine.callPRCWithHandler(DELETE_GROUPS, false, params, null, result);
  }

  /**
   * All three keys are put even when null, so a call without a lastNoticeId sends the key with a
   * null value rather than leaving it out. pageSize is a primitive and always sent.
   */
  public void list(Long groupId, int pageSize, Long lastNoticeId,
      INetDataHandler<List<NoticeDTO>> result) {
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("groupId", groupId);
    params.put("pageSize", pageSize);
    params.put("lastNoticeId", lastNoticeId);

    engine.callPRCWithHandler(GROUP_LIST, false, params, null, result);
  }

  public void delete(List<Long> newsIds, INetDataHandler<BaseType> result) {
    Map<String, Object> params = new HashMap<String, Object>();

    // Joins the ids the same way as deletegroups but sends them under the key ids.
    String ids = StringUtil.listToString(newsIds, ",", new IListToStringGetVal() {

      @Override
      public String getVal(Object object) {

        return object.toString();
      }
    });
    params.put("ids", ids);

    engine.callPRCWithHandler(DELETE_NEWS, false, params, null, result);
  }

  /**
   * detail and getNoticeDetail reach different paths: this one sends only id, and getNoticeDetail
   * adds groupId.
   */
  public void detail(Long id, INetDataHandler<NoticeDTO> result) {
    Map<String, Object> params = new HashMap<String, Object>();

    params.put("id", id);
    engine.callPRCWithHandler(NEWS_DETAIL, false, params, null, result);

  }
  
  public void getNoticeDetail(Long id,Long groupId, INetDataHandler<NoticeDTO> result) {
      Map<String, Object> params = new HashMap<String, Object>();

      params.put("id", id);
      params.put("groupId", groupId);
      engine.callPRCWithHandler(NOTICE_DETAIL, false, params, null, result);

    }
}
