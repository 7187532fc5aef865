package com.valrevio.kdtk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.sdk.service.PushService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The device's push token, and the handling of what the push channel delivers: a message is
 * reported to the push service as received (or clicked), and its content is handed on to
 * NewPushMessageReceiver as a "msg_type" broadcast.
 */
public class DeviceTokenProvider {

    private static final String TAG = "DeviceTokenProvider";

    /**
     * Named rather than imported: the receiver reaches into the screens (the customer conversation
     * and red points), and the token lookup must not wait on them.
     */
    private static final String MESSAGE_RECEIVER = "com.valrevio.kdtk.push.NewPushMessageReceiver";

    private DeviceTokenProvider() {
    }

    /**
     * The token the push channel registered this device under, or null while it is not
     * registered.
     */
    public static String getDeviceToken() {
        Context context = AndroidBase.getBaseContext();
        if (context == null) {
            return null;
        }
        return MiPushClient.getRegId(context);
    }

    /**
     * Reports a delivered message to the push service. The message content is JSON carrying the
     * server's "pushId"; a message without one (or not JSON) is not reported. A clicked message
     * is also reported to the push channel under its message id.
     *
     * @param content   message content
     * @param messageId the push channel's message id
     * @param clicked   true when the user opened the message, false when it only arrived
     */
    public static void onReceiveMessage(String content, String messageId, boolean clicked) {
        long pushId = 0L;
        try {
            if (!TextUtils.isEmpty(content)) {
                pushId = new JSONObject(content).optLong("pushId");
            }
        } catch (JSONException e) {
            Logger.e(TAG, "push content is not JSON", e);
        }
        if (clicked && !TextUtils.isEmpty(messageId)) {
            Context context = AndroidBase.getBaseContext();
            if (context != null) {
                MiPushClient.reportMessageClicked(context, messageId);
            }
        }
        if (pushId == 0L) {
            return;
        }
        PushService service = (PushService) BeanManager.getBean(PushService.class);
        if (service == null) {
            return;
        }
        service.report(pushId, clicked ? PushService.EVENT_CLICKED : PushService.EVENT_RECEIVED,
                new INetDataHandler<List<BookSuggestionDTO>>() {

                    @Override
                    public void bizSuccess(List<BookSuggestionDTO> bookSuggestions) {
                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookSuggestionDTO>> rpcResult,
                                           NetResponse<List<BookSuggestionDTO>> response) {
                        return false;
                    }
                });
    }

    /**
     * Hands the message content on to NewPushMessageReceiver: the JSON keys "msg_type",
     * "bookId", "role" and "conversationId" become the broadcast's extras of the same names.
     * Content that is empty, not JSON or without a "msg_type" is dropped.
     */
    public static void handleMessageContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            Logger.e(TAG, "push content is not JSON", e);
            return;
        }
        if (!json.has("msg_type")) {
            return;
        }
        Context context = AndroidBase.getBaseContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context, MESSAGE_RECEIVER);
        intent.putExtra("msg_type", json.optInt("msg_type"));
        intent.putExtra("bookId", json.optLong("bookId"));
        intent.putExtra("role", json.optInt("role"));
        intent.putExtra("conversationId", json.optLong("conversationId"));
        context.sendBroadcast(intent);
    }
}
