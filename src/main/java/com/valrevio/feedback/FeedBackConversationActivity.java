/*
 * Shows one feedback conversation, lets a user or a support agent send text messages in it, and
 * keeps a local copy of the thread in a SuggestionStore. initViews binds the widgets, initData
 * reads the intent and fills the adapter from storage, and initDatas wires the listeners and
 * attaches the adapter. onCreate and every SuggestionEvent for this conversation fetch messages
 * newer than the newest stored one. After a send succeeds, the reply is appended to both list and
 * store, and for a user the server's conversation id replaces the local one.
 */
package com.valrevio.feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Util;
import com.valrevio.feedback.adapter.SuggestionAdapter;
import com.valrevio.feedback.store.SuggestionStore;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.event.SuggestionEvent;
import com.valrevio.kdtk.ormlite.UserSuggestion;
import com.valrevio.kdtk.sdk.service.UserSuggestionService;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.EventBusHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedBackConversationActivity extends BaseActivity {
    private TextView sendButton;
    private EditText inputEditText;
    private ImageView contactIcon;
    private ListView suggestionListView;
    private SuggestionAdapter adapter;
    private UserSuggestionService suggestionService;
    private SuggestionStore store;
    private Long conversationId;
    private Integer role;
    private Dialog contactDialog;
    private String fromSource;

    /**
     * Static, so it is shared by every instance; it holds the open conversation's id and returns
     * to 0 in onDestroy.
     */
    public static Long currentConversationId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the first load so SuggestionEvent posts reach onEvent; unregistered in
        // onDestroy.
        EventBusHelper.register(this);
        setContentView(R.layout.activity_feedback_main);
        // Uses conversationId, store and suggestionService, so initData must have run before this
        // point.
        loadSuggestions();

    }

    // Runs after initData(), whose adapter it uses (the base runs its listener step earlier).
    @Override
    protected void initDatas() {
        super.initDatas();
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitSuggestion();
            }
        });

        contactIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactInfoDialog();
            }
        });

        // Starts at the last row so the newest stored message is in view; an empty adapter gets no
        // selection.
        suggestionListView.setAdapter(adapter);
        if (adapter.getCount() > 0) {
            suggestionListView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        sendButton = (TextView) findViewById(R.id.button);
        inputEditText = (EditText) findViewById(R.id.editText);
        contactIcon = (ImageView) findViewById(R.id.iv_show_contact);
        suggestionListView = (ListView) findViewById(R.id.listView);
    }

    @Override
    protected void initData() {
        super.initData();
        suggestionService = BeanManager.getBean(UserSuggestionService.class);
        store = new SuggestionStore();
        // A missing extra yields 0, which loadSuggestions treats as no conversation and skips the
        // fetch.
        conversationId = getIntent().getLongExtra("conversationId", 0);
        currentConversationId = conversationId;
        role = getIntent().getIntExtra("role", 0);
        fromSource = getIntent().getStringExtra("from");
        adapter = new SuggestionAdapter(this, role);
        // Stored messages are shown before any network reply arrives.
        adapter.addSuggestionList(store.getSuggestionList(conversationId));
        // The agent role hides the contact icon and does not save the id as the user's own; any
        // other role, including the default 0, saves it.
        if (UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER.equals(role)) {
            contactIcon.setVisibility(View.GONE);
        } else {
            store.saveUserConversationId(conversationId);
        }
        // The title extra replaces the default feedback title only when it is non-empty.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("title"))) {
            setHeadTitle(getIntent().getStringExtra("title"));
        } else {
            setHeadTitle(getString(R.string.feed_back));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared id so it no longer names this conversation once the screen is gone.
        currentConversationId = 0L;
        EventBusHelper.unregister(this);
    }

    private void loadSuggestions() {
        // Only a positive id is fetched; the second argument asks for messages after the newest id
        // already stored.
        if (conversationId > 0)
            suggestionService.getSuggestionList(conversationId, store.getMaxSuggestionId(conversationId),
                    new INetDataHandler<List<UserSuggestionDTO>>() {
                        @Override
                        public void bizSuccess(List<UserSuggestionDTO> dtoList) {
                            List<UserSuggestion> localList = new ArrayList<UserSuggestion>();
                            for (UserSuggestionDTO dto : dtoList) {
                                UserSuggestion userSuggestion = new UserSuggestion(dto);
                                // Skips messages already stored, so repeated fetches triggered by
                                // events add no duplicates.
                                if (!store.userSuggestionExists(userSuggestion.getSuggestionId())) {
                                    store.addSuggestion(userSuggestion);
                                    localList.add(userSuggestion);
                                }
                            }
                            // The new batch is reversed before appending; a reply of [c, b, a] is
                            // appended as a, b, c.
                            Collections.reverse(localList);
                            adapter.addSuggestionList(localList);
                            suggestionListView.setSelection(adapter.getCount() - 1);
                        }

                        @Override
                        public boolean bizFail(RPCResult<List<UserSuggestionDTO>> rpcResult, NetResponse<List<UserSuggestionDTO>> netResponse) {
                            return false;
                        }
                    });
    }

    public void showContactInfoDialog() {
        // Built once and reused, so the button listeners are bound only on first use.
        if (contactDialog == null) {
            contactDialog = DialogHelper.getInstance().getDialog(this, R.style.popwin_course);
            contactDialog.setContentView(View.inflate(this, R.layout.activity_feedback_dialog_edit, null));
            contactDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contactDialog.dismiss();
                }
            });
            contactDialog.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves under the keys qq, email and phone, the same keys used to refill the
                    // dialog and by generateUserSuggestion.
                    Map<String, String> userContact = new HashMap<String, String>();
                    userContact.put("qq", ((EditText) contactDialog.findViewById(R.id.et_qq)).getText().toString());
                    userContact.put("email", ((EditText) contactDialog.findViewById(R.id.et_email)).getText().toString());
                    userContact.put("phone", ((EditText) contactDialog.findViewById(R.id.et_phone)).getText().toString());
                    store.saveUserContact(userContact);
                    contactDialog.dismiss();
                }
            });
        }
        // Refills the fields only when the dialog is hidden, so a second tap does not overwrite
        // text being typed.
        if (!contactDialog.isShowing()) {
            Map<String, String> userInfo = store.getUserContact();
            if (userInfo != null) {
                ((EditText) contactDialog.findViewById(R.id.et_qq)).setText(userInfo.get("qq"));
                ((EditText) contactDialog.findViewById(R.id.et_email)).setText(userInfo.get("email"));
                ((EditText) contactDialog.findViewById(R.id.et_phone)).setText(userInfo.get("phone"));
            }
            contactDialog.show();
        }
    }

    public void onEvent(SuggestionEvent event) {
        // conversationId is a boxed Long, hence equals; events for other conversations are
        // ignored.
        if (conversationId.equals(event.conversationId)) {// 处理本conversation的response
            loadSuggestions();
        }
    }

    private void submitSuggestion() {
        String input = inputEditText.getText().toString();
        // Blank or whitespace-only input shows an error toast and sends nothing.
        if (TextUtils.isEmpty(input.trim()))
            CustomToast.showToast(getString(R.string.error_feedback_submit_illegal));
        else {
            // Blocks a second send while the request is in flight; re-enabled on success and on
            // failure.
            sendButton.setEnabled(false);
            UserSuggestion suggestion = generateUserSuggestion(input);
            suggestionService.sendSuggestion(suggestion, new INetDataHandler<UserSuggestionDTO>() {
                @Override
                public void bizSuccess(UserSuggestionDTO result) {
                    // On a null result the id is reset to 0, stored and published, then
                    // submitSuggestion builds a new message with id 0; the button stays disabled
                    // through this retry.
                    if (result == null) {
                        // reset the conversation and send again
                        conversationId = 0L;
                        store.saveUserConversationId(conversationId);
                        currentConversationId = conversationId;
                        submitSuggestion();
                    } else {
                        sendButton.setEnabled(true);
                        // Separate UserSuggestion objects go to the adapter and to the store.
                        adapter.addSuggestion(new UserSuggestion(result));
                        store.addSuggestion(new UserSuggestion(result));
                        // Only the user role adopts the id from the reply, so a first message sent
                        // with id 0 switches the screen to the real conversation.
                        if (UserSuggestionDTO.USERSUGGESTION_ROLE_USER.equals(role)) {
                            conversationId = result.getConverId();
                            store.saveUserConversationId(conversationId);
                            currentConversationId = conversationId;
                        }
                        inputEditText.setText("");
                        // This activity's own onEvent reloads only if the event's id equals
                        // conversationId.
                        EventBusHelper.postEvent(new SuggestionEvent(0, 0L));
                    }
                }

                @Override
                public boolean bizFail(RPCResult<UserSuggestionDTO> rpcResult, NetResponse<UserSuggestionDTO> netResponse) {
                    // Shows the server's message and re-enables the button so the user can try
                    // again.
                    CustomToast.showToast(netResponse.getMsg());
                    sendButton.setEnabled(true);
                    return false;
                }
            });
        }
    }

    public UserSuggestion generateUserSuggestion(String input) {
        UserSuggestion suggestion = new UserSuggestion();
        suggestion.setConversationId(conversationId);
        suggestion.setContent(input);
        suggestion.setContentType(UserSuggestionDTO.USERSUGGESTION_CONTENTTYPE_TEXT);
        // Agent sends are marked as support replies; every other role is marked as a user send.
        suggestion.setReply(UserSuggestionDTO.USERSUGGESTION_ROLE_CSUSER.equals(role) ? UserSuggestionDTO.USERSUGGESTION_REPLY_CSREPLY : UserSuggestionDTO.USERSUGGESTION_REPLY_USERSEND);
        suggestion.setType(UserSuggestionDTO.USERSUGGESTION_TYPE_MSG);
        // Only the user role attaches contact details and extend info.
        if (UserSuggestionDTO.USERSUGGESTION_ROLE_USER.equals(role)) {// 用户创建
            // 填充联系方式和渠道
            if (!TextUtils.isEmpty(store.getUserContact().get("qq"))) {
                suggestion.setContact("qq：" + store.getUserContact().get("qq"));
            }
            if (!TextUtils.isEmpty(store.getUserContact().get("email"))) {
                suggestion.setContact("email：" + store.getUserContact().get("email"));
            }
            if (!TextUtils.isEmpty(store.getUserContact().get("phone"))) {
                suggestion.setContact("phone：" + store.getUserContact().get("phone"));
            }
            // Appends the from extra read in initData to the string built by Util.
            suggestion.setExtendInfo(Util.createFeedbackExtendInfo() + fromSource);
        }
        return suggestion;
    }
}
