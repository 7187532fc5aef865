package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.UserNoteDTO;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;

import java.util.HashMap;

/**
 * 我的私人笔记接口
 * 
 */
public class NoteService extends BaseRPCService {

  public NoteService() {
    super();
  }

  public NoteService(RPCEngine engine) {
    super(engine);
  }

  public static String INTERFACE_QUERY_NOTE_BY_ID =
      "/usernoteservice/querybytargettypeandtargetid.do";

  public static String INTERFACE_WRITE_NOTE = "/usernoteservice/saveorupdate.do";

  public static String INTERFACE_DELETE_NOTE = "/usernoteservice/del.do";

  /**
   * 查询我的笔记 <br>
   * 接口地址{@value #INTERFACE_QUERY_NOTE_BY_ID}<br>
   * <li>targetId 目标资源id
   * <li>targetType 学习资料的类型
   * 
   * @param bzId
   *          目标id
   * @param targetType
   *          目标类型
   * @param result
   *          回调handler
   */
  public void queryNoteById(Long bzId, Integer targetType, INetDataHandler<UserNoteDTO> result) {

    // Values are sent as strings, and a null id or type leaves its key out.
    HashMap<String, String> param = new HashMap<String, String>();
    if (bzId != null) {
      param.put("targetId", bzId + "");
    }
    if (targetType != null) {
      param.put("targetType", targetType + "");
    }
    // This is the only note call that passes true for the cache flag; the write and delete calls
    // both pass false.
    engine.callPRCWithHandler(INTERFACE_QUERY_NOTE_BY_ID, true, param, null, result);
  }

  /**
   * 更新笔记 <li>targetId 目标资源id <li>targetType 学习资料的类型 <li>content 内容
   * 
   * @param note
   *          笔记的内容,对象中必须拥有targetId targetType和content属性
   * @param result
   *          回调结果handler
   */
  public void updateNote(UserNoteDTO note, INetDataHandler<BaseType> result) {

    // note is sent whole as the request parameter. Per the doc it must carry targetId, targetType
    // and content, but nothing here checks that.
    engine.callPRCWithHandler(INTERFACE_WRITE_NOTE, false, note, null, result);
  }

  /**
   * 删除指定id笔记 <li>id 笔记id
   * 
   * @param id
   *          笔记的id
   * @param result
   *          回调结果handler
   */
  public void deleteById(Long id, INetDataHandler<BaseType> result) {

    HashMap<String, String> param = new HashMap<String, String>();
    // String concatenation turns a null id into the text "null" rather than leaving the key out.
    param.put("id", id + "");
    engine.callPRCWithHandler(INTERFACE_DELETE_NOTE, false, param, null, result);
  }
}
