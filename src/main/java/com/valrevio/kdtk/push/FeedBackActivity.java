/*
 * A feedback chat screen: the main list shows replies in the current conversation, and a
 * right-side sliding menu lists all conversations. handleIntent picks the conversation and an
 * optional header (extraInfo) from the intent extras. sendFeedback needs contact details first,
 * then adds the header and text as one user reply. While the activity is between onResume and
 * onStop, a push listener either refreshes the shown conversation or marks another one as new. All
 * list refreshes are posted through the handler.
 */
package com.valrevio.kdtk.push;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.ThreadPoolManager;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.SwipeBackBaseActivity;
import com.valrevio.kdtk.bean.FeedbackMessage;
import com.valrevio.kdtk.model.FeedbackParams;
import com.valrevio.kdtk.redpoint.RedPointManager;
import com.valrevio.kdtk.util.DialogHelper;
import com.valrevio.kdtk.util.KeyboardUtils;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class FeedBackActivity extends SwipeBackBaseActivity {
	
    private static final String LOG_TAG = "FeedBackActivity";
	private EditText contentEditText;
	private SlidingMenu slidingMenu;

	private ConversationAdapter conversationAdapter;

	private ReplyAdapter replyAdapter;

	private Conversation conversation;
	private Dialog contactDialog;
	/**
	 * Created while the activity is being constructed, so posted refreshes run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Header text sent once with the next message. It is cleared after sending and when switching
	 * conversations.
	 */
	private String extraInfo;

	/**
	 * Both sync callbacks re-render the reply list from the current conversation.
	 */
	private SyncListener syncListener = new SyncListener() {
		@Override
		public void onReceiveDevReply(List<Reply> replies) {
			replyAdapter.refresh(conversation);
		}

		@Override
		public void onSendUserReply(List<Reply> replies) {
			replyAdapter.refresh(conversation);
		}
	};

	private FeedbackHelper.FeedbackListener feedbackListener = new FeedbackHelper.FeedbackListener() {

		@Override
		public void onMessage(final String conversationId, String message) {
			// 刷新会话
			FeedbackHelper.getFeedbackAgent().sync();
			// A message for the shown conversation refreshes it. A message for any other
			// conversation swaps the more icon to its new-message image and flags that
			// conversation in preferences.
			if (conversation != null && conversation.getId().equals(conversationId)) {
				refreshViews();
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						((ImageView) findViewById(R.id.more)).setImageResource(R.drawable.feedback_more_new);
						((SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class)).setNewFeedbackMessage(conversationId, true);
						conversationAdapter.refresh(conversation);
					}
				});
			}
		}
	};
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button) {
				sendFeedback();
			} else if (id == R.id.option) {
				showContactDialog();
			} else if (id == R.id.btn_save) {
				// The dialog closes only when saveContact accepts the input.
				if (saveContact()) {
					contactDialog.dismiss();
				}
			} else if (id == R.id.btn_cancel) {
				contactDialog.dismiss();
			} else if (id == R.id.more) {
				slidingMenu.toggle();
				((ImageView) v).setImageResource(R.drawable.feedback_more);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback_main);
		// 启用推送
		FeedbackHelper.enableFeedbackPush();
		// 默认主回复Adapter
		replyAdapter = new ReplyAdapter(this);
		((ListView) findViewById(R.id.listView)).setAdapter(replyAdapter);
		findViewById(R.id.button).setOnClickListener(clickListener);
		findViewById(R.id.option).setOnClickListener(clickListener);
		findViewById(R.id.more).setOnClickListener(clickListener);
		contentEditText = (EditText) findViewById(R.id.editText);
		// 侧滑菜单面板
		View menu = View.inflate(this, R.layout.activity_feedback_sliding_menu, null);
		ListView m = (ListView) menu.findViewById(R.id.lv_sliding_menu);
		conversationAdapter = new ConversationAdapter(this);
		m.setAdapter(conversationAdapter);
		m.setOnItemClickListener(itemClickListener);
		// 设置侧滑菜单
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(SlidingMenu.RIGHT);
		// Swiping does nothing, so the menu opens only through the more button.
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// Keeps a third of the screen width of content visible. For example, a 1080-pixel-wide
		// screen leaves 360 pixels.
		slidingMenu.setBehindOffset((int) (getResources().getDisplayMetrics().widthPixels / 3));
		slidingMenu.setFadeDegree(0.6f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menu);
        // 默认使用登录用户的手机号作为联系方式.
		saveContact();
		// Runs after the views and adapters exist, because it sets the input hint and refreshes
		// the lists.
		handleIntent(getIntent());
		KeyboardUtils.showKeyboardDelay(contentEditText);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The listener is set on resume and cleared on stop, so push callbacks reach this screen
		// only while it is active.
		FeedbackHelper.setFeedbackListener(feedbackListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FeedbackHelper.setFeedbackListener(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	private void handleIntent(Intent intent) {
		// Each handled intent clears the feedback red-point count.
		RedPointManager.getInstance().clearCount("SYS_FK", null);
		int type = intent.getIntExtra("type", -1);
		FeedbackParams params = (FeedbackParams) intent.getSerializableExtra("params");
		String conversationId = intent.getStringExtra("conversation_id");
		// A conversation id takes precedence over type. An unknown id returns early without a
		// refresh and keeps the previous conversation.
		if (!TextUtils.isEmpty(conversationId)) {
			Conversation con = FeedbackHelper.getFeedbackAgent().getConversationById(conversationId);
			if (con != null) {
				conversation = con;
				extraInfo = null;
			}else{
				return;
			}
		} else if (type != -1) {
			long id = 0;
			long exerciseId = 0;
			long paperId = 0;
			StringBuilder b = new StringBuilder();
			switch (type) {
			case 1:
				b.append("错误类型:登录 \n");
				contentEditText.setHint("请描述您在登录时遇到的问题");
				conversation = null;
				break;
			case 2:
				// Types 2 and 3 take their ids from the serialized "params" extra.
				id = params.getId();
				exerciseId = params.getExerciseId();
				paperId = params.getPaperId();
				b.append("错误类型:题目 \n");
				contentEditText.setHint("请描述该题出错的位置");
				conversation = null;
				break;
			case 3:
				id = params.getId();
				b.append("错误类型:知识点 \n");
				contentEditText.setHint("请描述该知识点出错的位置");
				conversation = null;
				break;
			case 4:
				b.append("错误类型:注册 \n");
				contentEditText.setHint("请描述您在注册时遇到的问题");
				conversation = null;
				break;
			default:
				contentEditText.setHint("请填写您的问题或建议.");
				conversation = FeedbackHelper.getFeedbackAgent().getDefaultConversation();
				break;
			}
			// Only positive ids are appended. For example, type 2 with id 15, exerciseId 0 and
			// paperId 8 gives the type line, a resource line and a paper line.
			if (id > 0) {
				b.append("资源ID:" + id + " \n");
			}
			if (exerciseId > 0) {
				b.append("练习ID:" + exerciseId + " \n");
			}
			if (paperId > 0) {
				b.append("试卷ID:" + paperId + " \n");
			}
			extraInfo = b.toString();
		} else {
			contentEditText.setHint("请填写您的问题或建议.");
			conversation = FeedbackHelper.getFeedbackAgent().getDefaultConversation();
			extraInfo = null;
		}
		refreshViews();
	}
	
	private void sendFeedback(){
        // Without contact details the text stays in the box, unsent, while the dialog is shown.
        if(!hasContactInfo()){
        	showContactDialog();
        }else{
        	AppConfig bean = (AppConfig) BeanManager.getBean(AppConfig.class);
			String msg = contentEditText.getEditableText().toString();
			if(!TextUtils.isEmpty(msg)){
				// A conversation that a typed intent cleared is created here, on first send.
				if (conversation == null) {
					conversation = Conversation.newInstance(this);
				}
				FeedbackMessage m = new FeedbackMessage(extraInfo, msg);
				conversation.addUserReply(m.toString());
				// Clearing extraInfo here means the header goes out only with the first message.
				extraInfo = null;
				refreshViews();
				contentEditText.setText("");
			}else{
				CustomToast.showToast("还是写点什么吧!");
			}
        }
	}

	/**
	 * On the handler's thread, the shown conversation's new flag is cleared and it is synced, and
	 * syncListener re-renders the replies when the sync completes. The empty-list notice is shown
	 * only while the conversation list is empty.
	 */
	private void refreshViews() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// 未读置NO
				if (conversation != null) {
					// 把未读消息状态改为false
					((SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class)).setNewFeedbackMessage(conversation.getId(), false);
					conversation.sync(syncListener);
				}
				replyAdapter.refresh(conversation);
				conversationAdapter.refresh(conversation);
				if(conversationAdapter.getCount()>0){
					slidingMenu.getMenu().findViewById(R.id.notice).setVisibility(View.GONE);
				}else{
					slidingMenu.getMenu().findViewById(R.id.notice).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Returns true only when the stored contact map exists and email, qq and phone joined together
	 * are non-empty.
	 */
	private boolean hasContactInfo(){
		UserInfo info = FeedbackHelper.getFeedbackAgent().getUserInfo();
		if (info != null) {
			Map<String, String> contact = info.getContact();
			if (contact != null) {
				String email = contact.get("email");
				String qq = contact.get("qq");
				String phone = contact.get("phone");
				boolean isEmpty = TextUtils.isEmpty(email + qq + phone);
				return !isEmpty;
			}
		}
		return false;
	}
	
	private void showContactDialog() {
		// The dialog is built once and reused. Its buttons share clickListener with the main
		// screen.
		if(contactDialog==null){
			contactDialog = DialogHelper.getInstance().getDialog(this, R.style.popwin_course);
			contactDialog.setContentView(View.inflate(this,R.layout.activity_feedback_dialog_edit, null));
			contactDialog.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
			contactDialog.findViewById(R.id.btn_save).setOnClickListener(clickListener);
		}
		// Fields are refilled from the stored contact each time the dialog is shown.
		if(!contactDialog.isShowing()){
			UserInfo info = FeedbackHelper.getFeedbackAgent().getUserInfo();
			if (info != null) {
				Map<String, String> contact = info.getContact();
				if (contact != null) {
					((EditText) contactDialog.findViewById(R.id.et_qq)).setText(contact.get("qq"));
					((EditText) contactDialog.findViewById(R.id.et_email)).setText(contact.get("email"));
					((EditText) contactDialog.findViewById(R.id.et_phone)).setText(contact.get("phone"));
				}
			}
			contactDialog.show();
		}
	}

	/**
	 * 保存联系方式; 未打开对话框时使用登录用户的手机号.
	 * **/
	private boolean saveContact() {
		UserInfo info = FeedbackHelper.getFeedbackAgent().getUserInfo();
		if (info == null) {
			info = new UserInfo();
		}
		Map<String, String> contact = info.getContact();
		if (contact == null) {
			contact = new HashMap<String, String>();
		}
		// Once the dialog has been created, every later call reads its fields. At least one field
		// is required, and an email, if given, must contain "@": "abc" is rejected while "a@b"
		// passes.
		if(contactDialog!=null){
			String email = ((EditText) contactDialog.findViewById(R.id.et_email)).getEditableText().toString();
			String qq = ((EditText) contactDialog.findViewById(R.id.et_qq)).getEditableText().toString();
			String phone = ((EditText) contactDialog.findViewById(R.id.et_phone)).getEditableText().toString();
			if(TextUtils.isEmpty(email+qq+phone)){
				CustomToast.showToast("请至少填写一种联系方式.");
				return false;
			}else if(!TextUtils.isEmpty(email) && email.contains("@")==false){
				CustomToast.showToast("请输入有效的电子邮箱.");
				return false;
			}
			contact.put("email", email);
			contact.put("qq", qq);
			contact.put("phone", phone);
		}else{
			// Before the dialog exists, only the current user's phone is stored, and existing
			// email and qq entries are kept.
			String phone;
			if(getCurrentUser() == null || TextUtils.isEmpty(getCurrentUser().getPhone())){
				showContactDialog();
				return false;
			}else{
				phone = getCurrentUser().getPhone();
			}
			contact.put("phone", phone);
		}
		info.setContact(contact);
		// The contact is stored on the agent, and the upload runs on the shared single-thread
		// executor. The method returns true without waiting for the upload.
		FeedbackHelper.getFeedbackAgent().setUserInfo(info);
		ExecutorService executorService = ThreadPoolManager.getInstance().getSharedSingleThreadExecutorService();
		executorService.submit(new Runnable() {
			public void run() {
				FeedbackHelper.getFeedbackAgent().updateUserInfo();
			}
		});
		return true;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Switching conversation drops any pending header, closes the menu and refreshes both
			// lists.
			conversation = (Conversation) parent.getItemAtPosition(position);
			extraInfo = null;
			slidingMenu.toggle();
			refreshViews();
		}
	};

}
