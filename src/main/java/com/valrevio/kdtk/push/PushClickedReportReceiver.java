/*
 * Handles a push-click broadcast whose "message" extra is a JSON string. It reports the click to
 * the Xiaomi SDK using the MiPush message id. For a TYPE_HANDLE push it lowers the message-center
 * red point for the current user. When pushId is nonzero it POSTs the "clicked" event to the push
 * counter endpoint through NetService. The server response is never used.
 */
package com.valrevio.kdtk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.yt.ytdeep.client.dto.BookSuggestionDTO;
import com.yt.ytdeep.client.dto.PushDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.kdtk.sdk.service.NetService;
import com.valrevio.mediator.Mediator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushClickedReportReceiver extends BroadcastReceiver
{
    /**
     * The relative path of the counter endpoint; EVENT_RECEIVED and EVENT_CLICKED are the values
     * its "event" parameter takes.
     */
    public static final String INCREASE_URL = "/pushservice/increase.do";

    public static final String EVENT_RECEIVED = "received";

    public static final String EVENT_CLICKED = "clicked";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String data = intent.getStringExtra("message");
        // These defaults let the later steps run even if parsing fails: an empty id, a pushId of 0
        // (which skips the server report) and a type of 0.
        String miPushMessageId = "";
        Long pushId = 0l;
        Integer type = 0;
        try
        {
            // Only this constructor can throw; the opt getters return "", 0 or 0 for absent keys.
            // A parse failure is just printed, and all three values keep their defaults.
            JSONObject json = new JSONObject(data);
            miPushMessageId = json.optString("miPushMessageId"); // MiPush
                                                                 // message
                                                                 // ID
            pushId = json.optLong("pushId");
            type = json.optInt("type");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        // The click is reported even after a parse failure, with the empty id.
        MiPushClient.reportMessageClicked(context, miPushMessageId);
        //推送处理点击上报
        if(PushDTO.TYPE_HANDLE.equals(type)){
            RedPointManager.getInstance()
            .reduceRedPoint("view_setting_message_center",Mediator.getInstance().getUserId(),null);
        }
        // pushId is a boxed Long, so equals compares it by value with 0; a missing or zero pushId
        // sends no request.
        if (!pushId.equals(0l))
        {
            NetService service = (NetService) BeanManager.getBean(NetService.class);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("pushId", pushId);
            params.put("event", EVENT_CLICKED);
            // Both callbacks are empty, so success and failure of the report change nothing in the
            // app.
            service.POST(INCREASE_URL, false, params,
                new INetDataHandler<List<BookSuggestionDTO>>()
                {

                    @Override
                    public void bizSuccess(List<BookSuggestionDTO> bookSuggestions)
                    {

                    }

                    @Override
                    public boolean bizFail(RPCResult<List<BookSuggestionDTO>> rpcResult,
                                           NetResponse<List<BookSuggestionDTO>> response)
                    {
                        return false;
                    }

                });
        }
    }
}
