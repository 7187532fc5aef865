package com.valrevio.feedback.helper;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.sdk.service.UserSuggestionService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.base.tool.Util;
import com.yt.ytdeep.client.dto.ResourceDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's feedback conversation on this device: the id of the conversation with
 * customer service (kept per user) and its messages, stored in the app's database so they are
 * there before the server answers. Each helper holds the database open; releaseDbHelper() lets it
 * go when the screen that made it closes.
 */
public class FeedbackHelper {

    private static final String TAG = "FeedbackHelper";

    private static final String KEY_CONVERSATION_ID = "feedback_conversation_id";

    private static final String KEY_USER_CONTACT = "feedback_user_contact";

    private DefaultOrmliteDbHelper dbHelper;

    public FeedbackHelper(Context context) {
        dbHelper = OpenHelperManager.getHelper(context, DefaultOrmliteDbHelper.class);
    }

    /**
     * A helper on the application's database.
     */
    public FeedbackHelper() {
        this(AndroidBase.getBaseContext());
    }

    private static SharedPreferenceStoreManager preferences() {
        return AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
    }

    /**
     * The user's conversation with customer service; 0 while there is none yet.
     */
    public Long getUserConversationId() {
        String stored = preferences().getUserSetting(KEY_CONVERSATION_ID, null);
        if (stored != null) {
            try {
                return Long.valueOf(stored);
            } catch (NumberFormatException e) {
                Logger.w(TAG, "bad stored conversation id: " + stored);
            }
        }
        return 0L;
    }

    public void saveUserConversationId(Long conversationId) {
        preferences().putUserSetting(KEY_CONVERSATION_ID, String.valueOf(conversationId == null ? 0L : conversationId));
    }

    private Dao<UserSuggestion, Long> dao() throws SQLException {
        if (dbHelper == null) {
            throw new SQLException("feedback database already released");
        }
        return dbHelper.getUserSuggestionDao();
    }

    /**
     * The stored messages of the conversation, oldest first.
     */
    public List<UserSuggestion> getSuggestionList(Long conversationId) {
        try {
            return dao().queryBuilder().orderBy("suggestionId", true).where()
                    .eq("conversationId", conversationId).query();
        } catch (SQLException e) {
            Logger.e(TAG, "reading feedback messages failed", e);
            return new ArrayList<UserSuggestion>();
        }
    }

    /**
     * The highest message id stored for the conversation; 0 when none is.
     */
    public Long getMaxSuggestionId(Long conversationId) {
        long max = 0L;
        for (UserSuggestion suggestion : getSuggestionList(conversationId)) {
            if (suggestion.getSuggestionId() != null && suggestion.getSuggestionId() > max) {
                max = suggestion.getSuggestionId();
            }
        }
        return max;
    }

    public boolean userSuggestionExists(Long suggestionId) {
        if (suggestionId == null) {
            return false;
        }
        try {
            return dao().idExists(suggestionId);
        } catch (SQLException e) {
            Logger.e(TAG, "reading feedback message failed", e);
            return false;
        }
    }

    /**
     * Stores the message (a message with the same id is replaced). Messages the server has not
     * numbered yet are not stored.
     */
    public void addSuggestion(UserSuggestion suggestion) {
        if (suggestion == null || suggestion.getSuggestionId() == null) {
            return;
        }
        try {
            dao().createOrUpdate(suggestion);
        } catch (SQLException e) {
            Logger.e(TAG, "storing feedback message failed", e);
        }
    }

    /**
     * How customer service can reach the user, as the user gave it ("qq", "email", "phone"); the
     * phone is the account's mobile while the user gave none.
     */
    public Map<String, String> getUserContact() {
        Map<String, String> contact = new HashMap<String, String>();
        String stored = preferences().getUserSetting(KEY_USER_CONTACT, null);
        if (!TextUtils.isEmpty(stored)) {
            try {
                JSONObject saved = JSON.parseObject(stored);
                for (String key : saved.keySet()) {
                    String value = saved.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        contact.put(key, value);
                    }
                }
            } catch (RuntimeException e) {
                Logger.w(TAG, "bad stored contact: " + stored);
            }
        }
        if (TextUtils.isEmpty(contact.get("phone"))) {
            String phone = UserManager.getInstance().getPhone();
            if (phone != null) {
                contact.put("phone", phone);
            }
        }
        return contact;
    }

    /**
     * Keeps how customer service can reach the signed-in user ("qq", "email", "phone").
     */
    public void saveUserContact(Map<String, String> contact) {
        JSONObject saved = new JSONObject();
        if (contact != null) {
            for (Map.Entry<String, String> entry : contact.entrySet()) {
                if (entry.getValue() != null) {
                    saved.put(entry.getKey(), entry.getValue().trim());
                }
            }
        }
        preferences().putUserSetting(KEY_USER_CONTACT, saved.toJSONString());
    }

    /**
     * Lets the database go; the helper reads and stores nothing afterwards.
     */
    public void releaseDbHelper() {
        if (dbHelper != null) {
            dbHelper = null;
            OpenHelperManager.releaseHelper();
        }
    }

    // ---- feedback on a resource ----

    /**
     * Tells customer service of a problem with a resource (or with the book or lesson entityId):
     * the problem in words, how to reach the user, and the resource. It goes into the user's
     * conversation with customer service.
     */
    public static void feedBack(Long entityId, ResourceDTO resource, String contact, String problem,
                                Integer entityType) {
        feedBack(entityId, resource, contact, problem, null, null, entityType);
    }

    /**
     * As above, with what the player found out (pingResult: how the media servers answered) and
     * the address it played.
     */
    public static void feedBack(Long entityId, ResourceDTO resource, String contact, String problem,
                                String pingResult, String playUrl, Integer entityType) {
        UserSuggestion suggestion = new UserSuggestion();
        suggestion.setContent(problem);
        suggestion.setContentType(UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_TEXT);
        suggestion.setType(UserSuggestionDTO.USERSUGGESTION_TYPE_MSG);
        suggestion.setReply(UserSuggestionDTO.USERSUGGESTION_REPLY_USERSEND);
        suggestion.setEntityType(entityType == null ? UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK : entityType);
        if (!TextUtils.isEmpty(contact)) {
            suggestion.setContact(contact);
        }
        if (resource != null) {
            suggestion.setResId(resource.getId());
            suggestion.setCrId(resource.getPcrId() != null ? resource.getPcrId() : resource.getCrId());
            suggestion.setBookId(resource.getBookId());
        }
        if (UserSuggestionDTO.USERSUGGESTION_ENTITY_TYPE_BOOK.equals(suggestion.getEntityType())) {
            if (suggestion.getBookId() == null) {
                suggestion.setBookId(entityId);
            }
        }
        StringBuilder extend = new StringBuilder(Util.createFeedbackExtendInfo());
        if (entityId != null) {
            extend.append("entityId:").append(entityId).append('\n');
        }
        if (resource != null && !TextUtils.isEmpty(resource.getTitle())) {
            extend.append("resource:").append(resource.getTitle()).append('\n');
        }
        if (!TextUtils.isEmpty(playUrl)) {
            extend.append("playUrl:").append(playUrl).append('\n');
        }
        if (!TextUtils.isEmpty(pingResult)) {
            extend.append("ping:").append(pingResult).append('\n');
        }
        suggestion.setExtendInfo(extend.toString());
        send(suggestion, true);
    }

    /**
     * Tells the seller of a resource (the teacher who sells it) of a problem with it.
     */
    public static void feedBackToSeller(Long resId, String problem) {
        UserSuggestion suggestion = new UserSuggestion();
        suggestion.setContent(problem);
        suggestion.setContentType(UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_TEXT);
        suggestion.setType(UserSuggestionDTO.USERSUGGESTION_TYPE_MSG);
        suggestion.setReply(UserSuggestionDTO.USERSUGGESTION_REPLY_USERSEND);
        suggestion.setResId(resId);
        suggestion.setExtendInfo(Util.createFeedbackExtendInfo() + "toSeller:" + resId + "\n");
        // A report to the seller is a conversation of its own, not the one with customer service.
        suggestion.setConversationId(0L);
        send(suggestion, false);
    }

    private static void send(final UserSuggestion suggestion, final boolean intoUserConversation) {
        if (intoUserConversation) {
            String stored = preferences().getUserSetting(KEY_CONVERSATION_ID, null);
            Long conversationId = 0L;
            try {
                conversationId = stored == null ? 0L : Long.valueOf(stored);
            } catch (NumberFormatException e) {
                conversationId = 0L;
            }
            suggestion.setConversationId(conversationId);
        }
        UserSuggestionService service = BeanManager.getBean(UserSuggestionService.class);
        service.sendSuggestion(suggestion, new INetDataHandler<UserSuggestionDTO>() {
            @Override
            public void bizSuccess(UserSuggestionDTO result) {
                CustomToast.showToast("反馈成功，感谢您的反馈");
                if (intoUserConversation && result != null && result.getConverId() != null
                        && (suggestion.getConversationId() == null || suggestion.getConversationId() <= 0)) {
                    preferences().putUserSetting(KEY_CONVERSATION_ID, String.valueOf(result.getConverId()));
                }
            }

            @Override
            public boolean bizFail(RPCResult<UserSuggestionDTO> rpcResult, NetResponse<UserSuggestionDTO> response) {
                return false;
            }
        });
    }
}
