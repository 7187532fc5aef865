/*
 * Turns a broadcast with a msg_type extra into events posted through EventUtil. A book message
 * posts a BookEvent for its bookId. A conversation message posts a ConversationEvent. When the
 * sender has the user role and CustomerConversationActivity holds no current conversation, it also
 * saves the customer service red point and posts an event about it. Any other type does nothing.
 */
package com.valrevio.kdtk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yt.ytdeep.biz.constants.PushMessageType;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.valnevel.redpoint.RedPointManager;
import com.valrevio.valnevel.redpoint.RedPointType;
import com.valrevio.feedback.CustomerConversationActivity;
import com.valrevio.kdtk.event.BookEvent;
import com.valrevio.kdtk.event.ConversationEvent;
import com.valrevio.kdtk.event.CustomerServiceRedPointEvent;
import com.valrevio.kdtk.util.EventUtil;

public class NewPushMessageReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        int type = intent.getIntExtra("msg_type", 0);
        if (type == PushMessageType.TYPE_BOOK)
        {
            long bookId = intent.getLongExtra("bookId", 0);
            EventUtil.postEvent(new BookEvent(bookId));
        } else if (type != PushMessageType.TYPE_MESSAGE && type == PushMessageType.TYPE_CONVERSATION)
        {
            int role = intent.getIntExtra("role", 0);
            // Missing role or conversationId extras default to 0 and are posted as such.
            long conversationId = intent.getLongExtra("conversationId", 0);
            EventUtil.postEvent(new ConversationEvent(role, conversationId));

            if (role == UserSuggestionDTO.USERSUGGESTION_ROLE_USER.intValue()
                && CustomerConversationActivity.currentConversationId == 0)
            {
                // No conversation is open, so mark the customer service red point
                RedPointManager.getInstance().saveRedPointData(RedPointType.CUSTOMER_SERVICE, null);
                // The event is posted only after the red point is saved, so handlers that read
                // RedPointManager already see it.
                EventUtil.postEvent(new CustomerServiceRedPointEvent());
            }

        }

    }

}
