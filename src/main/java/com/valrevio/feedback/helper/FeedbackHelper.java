package com.valrevio.feedback.helper;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.Logger;
import com.valrevio.kdtk.ormlite.DefaultOrmliteDbHelper;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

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

    private DefaultOrmliteDbHelper dbHelper;

    public FeedbackHelper(Context context) {
        dbHelper = OpenHelperManager.getHelper(context, DefaultOrmliteDbHelper.class);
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
     * How customer service can reach the user: "phone" (the account's mobile) when known.
     */
    public Map<String, String> getUserContact() {
        Map<String, String> contact = new HashMap<String, String>();
        String phone = UserManager.getInstance().getPhone();
        if (phone != null) {
            contact.put("phone", phone);
        }
        return contact;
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
}
