package com.valrevio.kdtk.circle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.StatusesDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.CircleService;

/**
 * Publishes what a circle editor handed back (CircleEditData): a question of a topic discussion
 * goes to the server as a post of the discussion. The listener hears the start, the end (with the
 * new post's id, or null when nothing was published) and each failure, which it may ignore (the
 * publish then ends) or answer with the retry dialog (retry publishes again, cancel ends it).
 */
public class PublishTask {

    public interface PublishListener {
        void onPushStart(PublishTask task);

        void onPushOver(PublishTask task, Long workId);

        /**
         * A publish failed (getErrorMsg says why); true ends the publish at once.
         */
        boolean ignorePushError(PublishTask task);
    }

    private final CircleEditData editData;
    private final PublishListener listener;
    private String errorMsg;
    private ProgressDialog progressDialog;

    public PublishTask(CircleEditData editData, PublishListener listener) {
        this.editData = editData;
        this.listener = listener;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void execute() {
        if (listener != null) {
            listener.onPushStart(this);
        }
        publish();
    }

    private void publish() {
        errorMsg = null;
        if (editData.getDataType() != CircleEditData.DATA_TYPE_QUESTION) {
            fail("不支持发表这种内容");
            return;
        }
        if (TextUtils.isEmpty(editData.getContent())) {
            fail("内容不能为空");
            return;
        }
        StatusesDTO question = new StatusesDTO();
        question.setCrId(editData.getDisscussId());
        question.setTargetId(editData.getTargetId());
        question.setTargetType(editData.getTargetType());
        question.setTxtcontent(editData.getContent());
        CircleService service = (CircleService) BeanManager.getBean(CircleService.class);
        service.writeQuestion(question, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                Long workId = null;
                try {
                    workId = result == null ? null : Long.valueOf(result.getResult());
                } catch (NumberFormatException e) {
                    workId = null;
                }
                if (workId == null) {
                    fail("发表失败");
                } else if (listener != null) {
                    listener.onPushOver(PublishTask.this, workId);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                fail(TextUtils.isEmpty(result.getMsg()) ? "发表失败" : result.getMsg());
                return true;
            }
        }, BaseType.class));
    }

    private void fail(String msg) {
        errorMsg = msg;
        if (listener == null || listener.ignorePushError(this)) {
            if (listener != null) {
                listener.onPushOver(this, null);
            }
        }
    }

    /**
     * The dialog shown while the publish runs (one per task).
     */
    public Dialog getProgressDialog(Context context) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("发表中...");
            progressDialog.setCancelable(false);
        }
        return progressDialog;
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Asks whether to try the failed publish again; cancel ends the publish.
     */
    public Dialog getRetryDialog(Context context) {
        return new AlertDialog.Builder(context)
                .setMessage(TextUtils.isEmpty(errorMsg) ? "发表失败，是否重试？" : errorMsg + "，是否重试？")
                .setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        publish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onPushOver(PublishTask.this, null);
                        }
                    }
                })
                .create();
    }
}
