/*
 * Gathers the system endpoints: version check, course applications, verification codes by SMS or
 * voice, exception reports, mail, and file uploads. Most methods forward a map or DTO straight to
 * the engine. Every upload method first calls useruploadtoken, and only inside that call's
 * bizSuccess passes the returned token and host to the QiNiuStorge bean obtained from BeanManager.
 * An upload therefore cannot start until the token request succeeds, and any failure, whether of
 * the token request or a thrown save, is reported through resultHandler.fail with the message 上传异常
 * and code "-1".
 */
package com.valrevio.kdtk.sdk.service;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.MD5Util;
import com.yt.ytdeep.client.dto.AppVersionDTO;
import com.yt.ytdeep.client.dto.SendSmsDTO;
import com.yt.ytdeep.client.dto.StorgeToken;
import com.yt.ytdeep.client.dto.SuggestionDTO;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.BaseRPCService;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.yunstorge.QiNiuStorge;
import com.valrevio.base.yunstorge.StorgeProgressHandler;
import com.valrevio.base.yunstorge.StorgeResultHandler;
import com.valrevio.base.yunstorge.YunStorge;
import com.valrevio.kdtk.user.UserManager;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统服务接口
 */
public class SystemService extends BaseRPCService {

    /* 版本检查接口 */
    public static final String INTERFACE_APPVERSION = "/systemsevice/appversion.do";
    /**
     * Used by mailSend. Like the other constants here, it is a full path that is sent unchanged.
     */
    public static final String INTERFACE_SENDMAIL = "/systemsevice/mailsend.do";
    /* 上传信息反馈内容接口 */
    public static final String INTERFACE_EXCEPTION = "/systemsevice/exception/new.do";
    /* 发送手机验证信息接口--已废除 */
    @Deprecated
    public static final String INTERFACE_SMSSEND = "/systemsevice/smssend.do";
    @Deprecated
    public static final String INTERFACE_SMSSEND1 = "/systemsevice/smssend1.do";

    /* 获取上传文件凭证 */
    public static final String INTERFACE_USERUPLOADTOKEN = "/systemsevice/useruploadtoken.do";
    /**
     * 教师申请接口
     */
    public static final String INTERFACE_APPLY_TEACHER = "/systemsevice/applyteacher.do";
    /**
     * 发送短信
     */
    public static final String SMS_CODE = "/systemsevice/smssend/len4.do";
    
    /**
     * 发送短信
     */
public static final String SMS_CODE_1 = "/systemsevice/smssend1/len4.do";
/**
 * 发送语音
 */
public static final String VOICE_CODE = "/systemsevice/voicesend/len4.do";

    public static final String SERVICE_NAME = "/systemsevice/";

    /**
     * The empty override means nothing is prefixed at init time. The constants above must
     * therefore keep their full /systemsevice/ paths.
     */
    @Override
    public void initOther(RPCEngine engine) {
    }

    public SystemService(RPCEngine engine) {
        super(engine);
    }

    public SystemService() {
    }

    /**
     * 检查APP更新
     *
     * @param result 封装成功或失败后的数据的回调接口
     */
    public void appversion(BaseNetCallBack<AppVersionDTO> result) {
        // This overload uses the older callPRC with a BaseNetCallBack. The next overload reaches
        // the same path through callPRCWithHandler. Both send no parameters.
        engine.callPRC(INTERFACE_APPVERSION, null, false, null, result);
    }

    /**
     * 检查APP更新
     *
     * @param handler 封装成功或失败后的数据的回调接口
     */
    public void appversion(INetDataHandler<AppVersionDTO> handler) {
        engine.callPRCWithHandler(INTERFACE_APPVERSION, false, null, null, handler);
    }

    /**
     * 课程申请
     *
     * @param content  申请内容
     * @param userName 用户名
     * @param mobile   手机号
     * @param result   封装成功或失败后的数据的回调接口
     */
    public void courseApply(String content, String userName, String mobile,
                            INetDataHandler<BaseType> result) {
        SuggestionDTO dto = new SuggestionDTO();
        AppConfig config = BeanManager.getBean(AppConfig.class);
        // The request is marked as a teacher application in the undealt state before sending. The
        // DTO object itself becomes the request body, not a string map.
        dto.setType(SuggestionDTO.SUGGESTION_TYPE_TEACHER_APPLY);
        dto.setStatus(SuggestionDTO.SUGGESTION_STATUS_UNDEAL);
        dto.setContent(content);
        dto.setUserName(userName);
        dto.setMobile(mobile);

        engine.callPRCWithHandler(INTERFACE_APPLY_TEACHER, false, dto, null, result);
    }

    /**
     * 发送验证码
     *
     * @param sendSmsDTO 发送短信的实体对象
     * @param result     封装成功或失败后的数据的回调接口
     */
    public void smssend(SendSmsDTO sendSmsDTO, BaseNetCallBack<BaseType> result) {
        // smssend, smssend1 and voicesend differ only in their endpoint path. Each passes the
        // caller's SendSmsDTO unchanged.
        engine.callPRC(SMS_CODE, sendSmsDTO, false, null, result);
    }
    
    /**
     * 发送验证码
     * @param sendSmsDTO
     * @param result
     */
    public void smssend1(SendSmsDTO sendSmsDTO, BaseNetCallBack<BaseType> result) {
        engine.callPRC(SMS_CODE_1, sendSmsDTO, false, null, result);
    }

    /**
     * 发送语音验证码
     *
     * @param sendSmsDTO 发送短信的实体对象
     * @param result     封装成功或失败后的数据的回调接口
     */
    public void voicesend(SendSmsDTO sendSmsDTO, BaseNetCallBack<BaseType> result) {
        engine.callPRC(VOICE_CODE, sendSmsDTO, false, null, result);
    }

    /**
     * 上传异常信息反馈内容
     *
     * @param content 内容
     * @param result  封装成功或失败后的数据的回调接口
     */
    public void newException(String content, BaseNetCallBack<BaseType> result) {
        SuggestionDTO dto = new SuggestionDTO();
        AppConfig config = BeanManager.getBean(AppConfig.class);
        // The build's svn version is placed in front of the text so the report carries its origin.
        // For example, version 1234 with content "crash" is sent as "svnversion:1234,crash".
        dto.setContent("svnversion:" + config.getSvnVersion() + "," + content);
        engine.callPRC(INTERFACE_EXCEPTION, dto, false, null, result);
    }

    /**
     * 发送邮件
     *
     * @param paperId 试卷id
     * @param mail    邮箱地址
     * @param result  封装成功或失败后的数据的回调接口
     */
    public void mailSend(String paperId, String mail, BaseNetCallBack<BaseType> result) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("paperId", paperId);
        map.put("mail", mail);
        // The template id is fixed, and callers cannot choose a different one.
        map.put("templateId", "2");
        engine.callPRC(INTERFACE_SENDMAIL, map, false, null, result);
    }

    /**
     * 上传多个文件
     *
     * @param files          文件list
     * @param saveNames      保存的文件名list
     * @param resultHandler  文件上传结果回调接口
     * @param progressHandle 文件上传进度回调接口
     */
    public void uploads(final List<File> files,
                        final List<String> saveNames,
                        final StorgeResultHandler resultHandler,
                        final StorgeProgressHandler progressHandle) {

        // A null or empty list returns at once: no token is requested and resultHandler is never
        // called.
        if (files == null || files.size() == 0) {
            return;
        }
        // One token request serves the whole batch. Every file then shares the same token, host
        // and authInfo map.
        engine.callPRCWithHandler(INTERFACE_USERUPLOADTOKEN, false, null, null, new INetDataHandler<StorgeToken>() {
            @Override
            public void bizSuccess(StorgeToken storgeToken) {
                Map<String, Object> authInfo = new HashMap<String, Object>();
                authInfo.put("token", storgeToken.getToken());
                YunStorge storge = BeanManager.getBean(QiNiuStorge.class);
                // Files are handed to storge.save one after another inside this single callback. A
                // save that throws is reported for that file only, and the loop goes on to the
                // next index.
                for (int i = 0; i < files.size(); i++) {
                    File file = files.get(i);
                    // The name lookup is outside the try block, so saveNames needs an entry for
                    // each index of files. For example, 3 files with 2 names fail at index 2
                    // without reaching resultHandler.
                    String saveName = saveNames.get(i);
                    try {
                        storge.save(file, saveName, storgeToken.getHost(), authInfo, resultHandler, progressHandle);
                    } catch (Exception e) {
                        if (resultHandler != null) {
                            resultHandler.fail(file, null, saveName, "上传异常", "-1");
                        }
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<StorgeToken> storgeTokenRPCResult, NetResponse<StorgeToken> response) {
                if (resultHandler != null) {
                    // The token failure concerns the whole batch, so fail is called once with a
                    // null file and a null save name rather than once per file.
                    resultHandler.fail(null, null, null, "上传异常", "-1");
                }
                return false;
            }
        });
    }


    /**
     * 上传文件
     *
     * @param file
     * @param saveName
     * @param resultHandler  文件上传结果回调接口
     * @param progressHandle 文件上传进度回调接口
     */

    public void upload(final File file,
                       final String saveName,
                       final StorgeResultHandler resultHandler,
                       final StorgeProgressHandler progressHandle) {
        Map<String, String> formParams = new HashMap<>();
        // Unlike uploads, the single-file upload adds unToast=1 to the token request.
        formParams.put("unToast", "1");
        engine.callPRCWithHandler(INTERFACE_USERUPLOADTOKEN, false, null, formParams, new INetDataHandler<StorgeToken>() {
            @Override
            public void bizSuccess(StorgeToken storgeToken) {
                Map<String, Object> authInfo = new HashMap<String, Object>();
                authInfo.put("token", storgeToken.getToken());
                YunStorge storge = BeanManager.getBean(QiNiuStorge.class);
                try {
                    storge.save(file, saveName, storgeToken.getHost(), authInfo, resultHandler, progressHandle);
                } catch (Exception e) {
                    if (resultHandler != null) {
                        resultHandler.fail(file, null, saveName, "上传异常", "-1");
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<StorgeToken> storgeTokenRPCResult, NetResponse<StorgeToken> response) {
                // Both the token failure and a thrown save report the same file and saveName, so
                // the caller can match the failure to its request.
                if (resultHandler != null) {
                    resultHandler.fail(file, null, saveName, "上传异常", "-1");
                }
                return false;
            }
        });
    }

    /**
     * 上传图片
     * @param file
     * @param resultHandler
     * @param progressHandle
     */
    public void upload(final File file,
                       final StorgeResultHandler resultHandler,
                       final StorgeProgressHandler progressHandle) {

        Map<String, String> formParams = new HashMap<>();
        formParams.put("unToast", "1");
        // This variant also sends bizType=tmp with the token request.
        formParams.put("bizType", "tmp");
        // The name is built once, before the request, so success and both failure paths report the
        // same name. It is "imgtmp_", the user id, "_", the MD5 of the current epoch millis, and
        // ".jpg"; for example, user 7 gets imgtmp_7_ followed by the hash and .jpg.
        final String saveName = "imgtmp_" + UserManager.getInstance().getUserId() + "_" + MD5Util.MD5(String.valueOf(new Date().getTime())) + ".jpg";
        engine.callPRCWithHandler(INTERFACE_USERUPLOADTOKEN, false, null, formParams, new INetDataHandler<StorgeToken>() {
            @Override
            public void bizSuccess(StorgeToken storgeToken) {
                Map<String, Object> authInfo = new HashMap<String, Object>();
                authInfo.put("token", storgeToken.getToken());
                YunStorge storge = BeanManager.getBean(QiNiuStorge.class);
                try {
                    storge.save(file, saveName, storgeToken.getHost(), authInfo, resultHandler, progressHandle);
                } catch (Exception e) {
                    if (resultHandler != null) {
                        resultHandler.fail(file, null, saveName, "上传异常", "-1");
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<StorgeToken> storgeTokenRPCResult, NetResponse<StorgeToken> response) {
                if (resultHandler != null) {
                    resultHandler.fail(file, null, saveName, "上传异常", "-1");
                }
                return false;
            }
        });
    }

    /**
     * 上传数组
     * @param data
     * @param saveName
     * @param resultHandler  文件上传结果回调接口
     * @param progressHandle 文件上传进度回调接口
     */
    public void upload(final byte[] data,
                       final String saveName,
                       final StorgeResultHandler resultHandler,
                       final StorgeProgressHandler progressHandle) {
        engine.callPRCWithHandler(INTERFACE_USERUPLOADTOKEN, false, null, null, new INetDataHandler<StorgeToken>() {
            @Override
            public void bizSuccess(StorgeToken storgeToken) {
                Map<String, Object> authInfo = new HashMap<String, Object>();
                authInfo.put("token", storgeToken.getToken());
                YunStorge storge = BeanManager.getBean(QiNiuStorge.class);
                try {
                    // The byte array goes to the data overload of save. Failures therefore report
                    // a null file together with the original array.
                    storge.save(data, saveName, storgeToken.getHost(), authInfo, resultHandler, progressHandle);
                } catch (Exception e) {
                    if (resultHandler != null) {
                        resultHandler.fail(null, data, saveName, "上传异常", "-1");
                    }
                }
            }

            @Override
            public boolean bizFail(RPCResult<StorgeToken> storgeTokenRPCResult, NetResponse<StorgeToken> response) {
                if (resultHandler != null) {
                    resultHandler.fail(null, data, saveName, "上传异常", "-1");
                }
                return false;
            }
        });
    }
}
