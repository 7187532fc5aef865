/*
 * Receives callbacks from the Xiaomi push SDK and passes message content on to
 * DeviceTokenProvider. Pass-through messages are first recorded with their message id and then
 * handled. Notification messages also set the launcher badge to 1 through ShortcutBadger before
 * their content is handled. Command results are only logged, and the register command also logs
 * the current registration id whatever its result.
 */
package com.valrevio.kdtk.push;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.kdtk.R;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MiPushMessageReceiver extends PushMessageReceiver
{
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage)
    {
        super.onReceivePassThroughMessage(context, miPushMessage);
        // Both calls get the same raw content string: onReceiveMessage also gets the message id,
        // then handleMessageContent processes the content.
        DeviceTokenProvider.onReceiveMessage(miPushMessage.getContent(), miPushMessage.getMessageId(), false);
        DeviceTokenProvider.handleMessageContent(miPushMessage.getContent());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message)
    {
        String command = message.getCommand();
        // A result code of 0 is logged as success, and any other value as fail.
        Log.i("PushManager", command
            + ((message.getResultCode() == 0L) ? " success" : " fail"));
        if (MiPushClient.COMMAND_REGISTER.equals(command))
        {
            String regId = MiPushClient.getRegId(context);
            Log.i("PushManager", "RegId\uFF1A" + regId);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message)
    {
        Context ctx = AndroidBase.getBaseContext();
        // The count is set to 1 rather than increased, so several arrivals in a row still show 1.
        ShortcutBadger.applyCount(ctx, 1);
        ShortcutBadger.applyNotification(ctx, buildNotification(), 1);
        DeviceTokenProvider.handleMessageContent(message.getContent());
        Log.i("PushManager", "push message" + "\uFF1A" + message.getContent());
    }

    @SuppressWarnings("deprecation")
    private Notification buildNotification()
    {
        // The notification has an empty title and text and only the launcher icon; it exists just
        // to carry the badge count in applyNotification.
        Notification.Builder builder =
            new Notification.Builder(AndroidBase.getBaseContext()).setContentTitle("").setContentText("")
                .setSmallIcon(R.drawable.ic_launcher);

        return builder.build();
    }

}
