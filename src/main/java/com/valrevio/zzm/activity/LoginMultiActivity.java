/*
 * Runs the login screen, which offers phone-and-password login through UserService and QQ, Weibo
 * and WeChat sign-in; third-party payloads go to loginWithOtherApp. Each login path calls
 * showLoading, and each success or failure callback shown here ends in dismissLoading. A
 * main-looper handler shows the dialog only if the request is still pending after 300 ms.
 * Third-party results reach loginWithThirdParty from SDK listeners, from onNewIntent extras or
 * from a ThirdLoginEvent. LoginResultHandler makes a successful LoginDTO the current user and
 * resyncs notes. It then asks a third-party user who has no phone to bind one, or else opens
 * HomeTabActivity.
 */
package com.valrevio.zzm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.UserDTO;
import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.Logger;
import com.valrevio.base.tool.Util;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.oauth.QqAuthHelper;
import com.valrevio.oauth.WechatAuthHelper;
import com.valrevio.oauth.WeiboAuthHelper;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.activity.UserBindPhoneActivity;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.event.NoteSyncEvent;
import com.valrevio.kdtk.event.ThirdLoginEvent;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.validation.InputValidator;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.ServiceUtil;
import com.valrevio.zzm.InputChangeListener;
import com.valrevio.zzm.LoginEvent;
import com.valrevio.zzm.R;
import com.valrevio.zzm.event.MainEnterEvent;
import com.valrevio.kdtk.util.EventRegistry;
import com.valrevio.zzm.note.NoteManager;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;

import org.json.JSONException;

public class LoginMultiActivity extends BaseActivity2 implements View.OnClickListener, TextView.OnEditorActionListener {
	/**
	 * Stage markers for QqLoginListener: tokenStage handles the authorization response and
	 * userInfoStage the user-info response. They are compared with equals, so only their values
	 * matter.
	 */
	public final Integer tokenStage = 0;
	public final Integer userInfoStage = 1;
	private AccountItemView accountView;
	private PasswordItemView passwordView;
	private View loginButton;
	private Button weiboButton;
	private Button qqButton;
	private Button wechatButton;
	private View registerButton;
	private Button troubleButton;
	private Button forgotPasswordButton;
	private LoadingDialog loadingDialog;
	private static final String TAG = "LoginMultiActivity";
	/**
	 * Same key that initDatas reads; when it is true, isBackDisabled reports true and a successful
	 * login clears the session-invalid flag in AppSettings.
	 */
	public static final String EXTRA_SESSION_INVALID = "session.invalid";
	/**
	 * Matches the literal 1 passed to startActivityForResult for UserBindPhoneActivity;
	 * onActivityResult opens home only when that request returns RESULT_OK.
	 */
	public static final int REQUEST_CODE_BIND_PHONE = 1;
	private NoteManager noteManager;
	private boolean sessionInvalid;
	private OptionDialog optionDialog;
	private FeedbackHelper feedbackHelper;
	/**
	 * Sets the order OptionDialog shows. optionClickListener maps a position back through this
	 * array, so entries can be reordered without touching its switch.
	 */
	private int[] optionLabels = new int[] { R.string.reset_pwd, R.string.feedback, R.string.cancel };
	/**
	 * Kept so onActivityResult can forward the QQ SDK result to the token-stage listener made by
	 * loginWithQq; it stays null until the QQ button is first used.
	 */
	private QqLoginListener qqListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServiceUtil.stopService(this);
		this.noteManager = NoteManager.getInstance();
		setContentView(R.layout.activity_login);
		// Lets the onEvent methods receive events; balanced by the unregister in onDestroy.
		EventRegistry.register(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clears any loading dialog, or pending delayed show, left by a login started before the
		// screen was left.
		dismissLoading();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the extras written by the static startActivity helper. A missing type becomes -1,
		// which loginWithThirdParty treats as no login and only dismisses loading.
		String thirdDatas = intent.getStringExtra("thirdDatas");
		Integer type = intent.getIntExtra("type", -1);
		loginWithThirdParty(thirdDatas, type);
	}

	@Override
	protected boolean needCheckLogin() {
		return false;
	}

	protected void initViews() {
		this.accountView = (AccountItemView) findViewById(R.id.account);
		this.passwordView = (PasswordItemView) findViewById(R.id.pwd);
		this.loginButton = findViewById(R.id.login);
		this.troubleButton = (Button) findViewById(R.id.btn_trouble);
		this.forgotPasswordButton = (Button) findViewById(R.id.btn_forgot_password);
		this.wechatButton = (Button) findViewById(R.id.wechat);
		this.qqButton = (Button) findViewById(R.id.qq);
		this.weiboButton = (Button) findViewById(R.id.weibo);
		this.registerButton = findViewById(R.id.btn_reg);
	}

	public void initDatas() {
		String phone = UserManager.getInstance().getPhone();
		// Prefills the account only for a known user with a stored phone.
		if ((!TextUtils.isEmpty(phone)) && (UserManager.getInstance().isUser())) {
			this.accountView.setAccount(phone);
		}
		// Starts disabled; inputChangeListener enables it once both fields are non-empty.
		this.loginButton.setEnabled(false);
		this.sessionInvalid = getIntent().getBooleanExtra("session.invalid", false);
		Logger.d("LoginMultiActivity", "initData isSessionInvalid: " + this.sessionInvalid);
	}

	/**
	 * Uses the views looked up in initViews, so initViews must run first or these calls hit null
	 * fields.
	 */
	public void bindActions() {
		this.wechatButton.setOnClickListener(this);
		this.qqButton.setOnClickListener(this);
		this.weiboButton.setOnClickListener(this);
		this.loginButton.setOnClickListener(this);
		this.troubleButton.setOnClickListener(this);
		this.registerButton.setOnClickListener(this);
		this.forgotPasswordButton.setOnClickListener(this);
		this.accountView.setOnInputChangeListener(this.inputChangeListener);
		this.passwordView.setOnInputChangeListener(this.inputChangeListener);
	}

	protected void onDestroy() {
		EventRegistry.unregister(this);
		// Drops any pending delayed show of the loading dialog.
		this.handler.removeMessages(1);
		super.onDestroy();
		if (this.feedbackHelper != null) {
			this.feedbackHelper.releaseDbHelper();
		}
	}

	private void openRegister() {
		Intent intent = new Intent(this, RegisterStepOneActivity.class);
		intent.putExtra("isRegister", true);
		intent.putExtra("inputMobile", this.accountView.getAccount());
		startActivity(intent);
	}

	/**
	 * Creates the dialog once and reuses it, so the option listener is attached only on creation
	 * and never twice.
	 */
	private void showOptionDialog() {
		if (this.optionDialog == null) {
			this.optionDialog = new OptionDialog(this);
			this.optionDialog.setOptions(this.optionLabels);
			this.optionDialog.addOnOptionListener(this.optionClickListener);
		}
		if (!this.optionDialog.isShowing()) {
			this.optionDialog.show();
		}
	}

	/**
	 * True when started with session.invalid, and otherwise falls back to the disable.back extra;
	 * either case makes bizSuccess reset the stored session-invalid flag.
	 */
	private boolean isBackDisabled() {
		boolean disable = this.sessionInvalid;
		if (!disable) {
			disable = getIntent().getBooleanExtra("disable.back", false);
		}
		Logger.d("LoginMultiActivity", "disableBack returns " + disable);
		return disable;
	}

	// Shows the loading dialog only after a short delay
	private void sendDelayedLoading(String tip) {
		// Replaces any earlier pending show, so repeated calls leave one message that carries the
		// latest tip.
		this.handler.removeMessages(1);

		Message msg = new Message();
		msg.what = 1;
		msg.obj = tip;
		this.handler.sendMessageDelayed(msg, 300L);
	}

	private void dismissLoading() {
		// Cancelling the pending message means a response arriving within 300 ms never shows the
		// dialog at all.
		this.handler.removeMessages(1);
		// Skipped while the activity is inactive.
		if ((this.isActive) &&
				(this.loadingDialog != null)) {
			this.loadingDialog.dismiss();
		}
	}

	protected void showLoading(String tip) {
		// Created lazily and cancelable on first use.
		if (this.loadingDialog == null) {
			this.loadingDialog = new LoadingDialog(this);
			this.loadingDialog.setCancelable(true);
		}
		// Renders the tip right away in case the dialog is already visible; otherwise the delayed
		// message shows it.
		this.loadingDialog.render(tip);
		if (!this.loadingDialog.isShowing())
			sendDelayedLoading(tip);
	}

	private void loginWithQq() {
		showLoading("加载中..");
		// Makes a fresh token-stage listener for each attempt; this is also the one
		// onActivityResult hands to the QQ SDK.
		this.qqListener = new QqLoginListener(this.tokenStage);
		QqAuthHelper.instance().sendAuth(this, this.qqListener);
	}

	private void loginWithWechat() {
		// Without WeChat installed, only a toast appears and no loading starts.
		if (!WechatAuthHelper.isInstallWX())
			CustomToast.showToast(getResources().getString(R.string.login_error_1));
		else {
			showLoading("加载中..");
			WechatAuthHelper.sendAuth();
		}
	}

	private void loginWithWeibo() {
		showLoading("加载中..");
		WeiboAuthHelper.instance().sendAuth(this, new WeiboLoginListener());
	}

	/**
	 * Validates the mobile first, then the password. The first failure shows the validator's tip
	 * for 2000 and sends nothing.
	 */
	private void doLogin() {
		String account = this.accountView.getAccount();
		UserService service = (UserService) BeanManager.getBean(UserService.class);
		String pwd = this.passwordView.getPassword();
		if (!InputValidator.isLegalMobile(account))
			CustomToast.showToast(InputValidator.getErrorTip(), 2000);
		else if (!InputValidator.isValidPwd(pwd))
			CustomToast.showToast(InputValidator.getErrorTip(), 2000);
		else {
			// No location is sent: latitude and longitude go to login as null.
			Double lat = null;
			Double lon = null;
			showLoading("登录中...");
			// Success and failure both come back through LoginResultHandler, which dismisses the
			// loading dialog.
			service.login(account, pwd, lat, lon, new BaseNetCallBack<LoginDTO>(new LoginResultHandler(), LoginDTO.class));
		}
	}

	private void loginWithThirdParty(String thirdDatas, Integer type) {
		// An empty payload or type -1 means no usable third-party result, so loading is cleared
		// and no request is made.
		if ((TextUtils.isEmpty(thirdDatas)) || (Integer.valueOf(-1).equals(type))) {
			dismissLoading();
			return;
		}
		UserService service = (UserService) BeanManager.getBean(UserService.class);
		showLoading("登录中...");
		// Uses the same LoginResultHandler as password login, so both kinds of login share the
		// post-login path.
		service.loginWithOtherApp(thirdDatas, type, new LoginResultHandler());
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_reg:
				openRegister();
				break;
			case R.id.btn_trouble:
				// The feedback helper is created on first use and released in onDestroy.
				if (this.feedbackHelper == null) {
					this.feedbackHelper = new FeedbackHelper(this);
				}
				FeedbackNavigator.toFeedBackConversationActivity(this, UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "", this.feedbackHelper.getUserConversationId());
				break;
			case R.id.login:
				doLogin();
				break;
			case R.id.wechat:
				loginWithWechat();
				break;
			case R.id.qq:
				loginWithQq();
				break;
			case R.id.weibo:
				loginWithWeibo();
				break;
			// Opens the same screen as registration, but isRegister false makes it a password
			// reset, prefilled with the typed account.
			case R.id.btn_forgot_password:
				Intent intent = new Intent(this, RegisterStepOneActivity.class);
				intent.putExtra("isRegister", false);
				intent.putExtra("inputMobile", this.accountView.getAccount());
				startActivity(intent);
		}
	}

	public void onEvent(ThirdLoginEvent event) {
		loginWithThirdParty(event.getThirdDatas(), event.getType());
	}

	/**
	 * Finishes this screen after opening the home tabs, so back does not return to login.
	 */
	public void onEvent(MainEnterEvent event) {
		Intent intent = new Intent(getApplicationContext(), HomeTabActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Fills both fields from the event and runs the same validation and request as the login
	 * button.
	 */
	public void onEvent(LoginEvent event) {
		this.accountView.setAccount(event.getMobile());
		this.passwordView.setPassword(event.getPwd());
		this.passwordView.setFocus();

		doLogin();
	}

	/**
	 * Starts this screen with a third-party payload; onNewIntent reads the same two extras.
	 */
	public static void startActivity(Activity from, String thirdDatas, Integer type) {
		Intent intent = new Intent(from, LoginMultiActivity.class);
		intent.putExtra("thirdDatas", thirdDatas);
		intent.putExtra("type", type);
		from.startActivity(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the user on this screen.
		if (requestCode == REQUEST_CODE_BIND_PHONE) {
			if (resultCode == RESULT_OK) {
				Intent intent = new Intent(this, HomeTabActivity.class);
				startActivity(intent);
				finish();
			}
		} else if ((requestCode == 11101) || (requestCode == 10102))
			Tencent.onActivityResultData(requestCode, resultCode, data, this.qqListener);
		else
			WeiboAuthHelper.instance().authorizeCallBack(requestCode, resultCode, data);
	}

	/**
	 * Any editor action triggers login, and the event is reported as consumed.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		doLogin();
		return true;
	}

	/**
	 * Passes the SDK's code value on with the token; the user-info listener keeps the uid so it
	 * can add it to the profile JSON.
	 */
	private void fetchWeiboUserInfo(Oauth2AccessToken mAccessToken, String errorCode) {
		String uId = mAccessToken.getUid();
		WeiboAuthHelper.instance().getUserInfo(mAccessToken, errorCode, new WeiboUserInfoListener(uId));
	}

	private OnOptionListener optionClickListener = new OnOptionListener() {
		public void onOption(int position) {
			// Switches on the label resource rather than the position, so a position means
			// whatever label optionLabels holds there; cancel takes no action here.
			switch (LoginMultiActivity.this.optionLabels[position]) {
				case R.string.feedback:
					if (LoginMultiActivity.this.feedbackHelper == null) {
						LoginMultiActivity.this.feedbackHelper = new FeedbackHelper(LoginMultiActivity.this);
					}
					FeedbackNavigator.toFeedBackConversationActivity(LoginMultiActivity.this, UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "", "", LoginMultiActivity.this.feedbackHelper.getUserConversationId());

					break;
				case R.string.reset_pwd:
					Intent intent = new Intent(LoginMultiActivity.this, RegisterStepOneActivity.class);
					intent.putExtra("isRegister", false);
					intent.putExtra("inputMobile", LoginMultiActivity.this.accountView.getAccount());
					LoginMultiActivity.this.startActivity(intent);
					break;
				case R.string.cancel:
			}
		}
	};

	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Ignores stale messages once the activity is inactive, or before any dialog exists.
			if ((LoginMultiActivity.this.loadingDialog == null) || (LoginMultiActivity.this.isActive == false))
				return;
			switch (msg.what) {
				case 1:
					// what 1 is the only message used; obj holds the tip from sendDelayedLoading.
					String tip = msg.obj.toString();
					LoginMultiActivity.this.loadingDialog.render(tip);
					LoginMultiActivity.this.loadingDialog.show();
			}
		}
	};

	private InputChangeListener inputChangeListener = new InputChangeListener() {
		public void onInputChange() {
			// For example, a filled account with an empty password keeps the button disabled;
			// content is not validated until doLogin.
			LoginMultiActivity.this.loginButton.setEnabled((!TextUtils.isEmpty(LoginMultiActivity.this.accountView.getAccount())) && (!TextUtils.isEmpty(LoginMultiActivity.this.passwordView.getPassword())));
		}
	};

	/**
	 * Second Weibo step: takes the user-info JSON, adds the uid under uid and sends the result as
	 * a Weibo third-party login.
	 */
	class WeiboUserInfoListener implements RequestListener {
		String userId;

		public WeiboUserInfoListener(String uId) {
			this.userId = uId;
		}

		public void onComplete(String response) {
			// An empty response ends the attempt silently, only clearing the loading.
			if (!TextUtils.isEmpty(response)) {
				JSONObject jsonObject = JSON.parseObject(response, JSONObject.class);
				jsonObject.put("uid", this.userId);
				LoginMultiActivity.this.loginWithThirdParty(jsonObject.toString(), UserDTO.USER_LOGINTYPE_SINNA);
			} else {
				LoginMultiActivity.this.dismissLoading();
			}
		}

		public void onWeiboException(WeiboException e) {
			LoginMultiActivity.this.dismissLoading();
			// Parses the exception message as a Weibo error and shows it as a toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			CustomToast.showToast(info.toString());
		}
	}

	/**
	 * First Weibo step: turns the authorization bundle into an access token. A valid session goes
	 * on to fetch user info; an invalid token or an exception ends loading with a failure toast,
	 * and cancel ends it with no toast.
	 */
	class WeiboLoginListener implements WeiboAuthListener {
		WeiboLoginListener() {
		}

		public void onComplete(Bundle values) {
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid())
				LoginMultiActivity.this.fetchWeiboUserInfo(mAccessToken, values.getString("code"));
			else {
				LoginMultiActivity.this.dismissLoading();
				CustomToast.showToast("登录失败");
			}
		}

		public void onCancel() {
			LoginMultiActivity.this.dismissLoading();
		}

		public void onWeiboException(WeiboException e) {
			LoginMultiActivity.this.dismissLoading();
			CustomToast.showToast("登录失败");
		}
	}

	/**
	 * Used twice per QQ login. The token-stage instance stores openid and token and requests user
	 * info with a new userInfoStage instance. That instance sends the profile plus openid as a QQ
	 * third-party login. Errors and cancellation in either stage only clear the loading.
	 */
	public class QqLoginListener implements IUiListener {
		private Integer stage;

		public QqLoginListener(Integer type) {
			this.stage = type;
		}

		private void handleTokenResponse(org.json.JSONObject response) {
			// An empty JSON object counts as a failed authorization.
			if ((response != null) && (response.length() == 0)) {
				LoginMultiActivity.this.dismissLoading();
				CustomToast.showToast("登录失败");
			} else {
				QqAuthHelper.instance().initOpenidAndToken(response);
				QqAuthHelper.instance().getUserInfo(LoginMultiActivity.this, new QqLoginListener(LoginMultiActivity.this.userInfoStage));
			}
		}

		private void handleOpenIdResponse(org.json.JSONObject response) {
			if ((response != null) && (response.length() == 0)) {
				LoginMultiActivity.this.dismissLoading();
				CustomToast.showToast("登录失败");
			} else
				try {
					String openId = QqAuthHelper.instance().getOpenId();
					if (!TextUtils.isEmpty(openId)) {
						// Adds to the profile JSON the openid stored during the token stage;
						// without an openid nothing is sent.
						response.put("openid", openId);
						LoginMultiActivity.this.loginWithThirdParty(response.toString(), UserDTO.USER_LOGINTYPE_QQ);
					} else {
						LoginMultiActivity.this.dismissLoading();
					}
				} catch (JSONException e) {
					LoginMultiActivity.this.dismissLoading();
					e.printStackTrace();
				}
		}

		public void onComplete(Object response) {
			// Both stages receive the response as a JSON object, and the stage field picks the
			// handler; other stage values are ignored.
			if (LoginMultiActivity.this.tokenStage.equals(this.stage))
				handleTokenResponse((org.json.JSONObject) response);
			else if (LoginMultiActivity.this.userInfoStage.equals(this.stage)) {
				handleOpenIdResponse((org.json.JSONObject) response);
			}
		}

		public void onError(UiError uiError) {
			LoginMultiActivity.this.dismissLoading();
		}

		public void onCancel() {
			LoginMultiActivity.this.dismissLoading();
		}
	}

	class LoginResultHandler implements INetDataHandler<LoginDTO> {
		LoginResultHandler() {
		}

		public void bizSuccess(LoginDTO t) {
			// Order matters here. The previous user is logged out before initUser stores the new
			// one. Note sync time is cleared before the pull and push, so syncing starts with no
			// saved time for this account.
			AppConfig config = (AppConfig) BeanManager.getBean(AppConfig.class);
			config.setLogout(false);
			LoginMultiActivity.this.dismissLoading();
			UserManager.getInstance().logout();
			UserManager.getInstance().initUser(t);
			LoginMultiActivity.this.noteManager.clearUserNoteSyncTime();
			LoginMultiActivity.this.noteManager.pullAndPushNoteFromServer(null, null);
			EventBus.postEvent(new NoteSyncEvent());
			UserManager.getInstance().userConfig();

			if (LoginMultiActivity.this.isBackDisabled()) {
				AppSettings.getInstance().setSessionInvalid(false);
			}
			// Only third-party logins can be routed to phone binding; password logins always go
			// straight home.
			if (UserManager.getInstance().isThirdLogin()) {
				int CurrentVersion = Util.getCurrentVersion();
				Long UserId = UserManager.getInstance().getUserId();
				String phone = UserManager.getInstance().getPhone();
				// Shows the bind prompt only to a third-party user with no phone, once per user id
				// and app version; the same user logging in again on the same version goes
				// straight home.
				if ((TextUtils.isEmpty(phone)) && (!AppSettings.getInstance().getHadShownBindPhone(UserId, CurrentVersion))) {
					Intent intent = new Intent(LoginMultiActivity.this, UserBindPhoneActivity.class);
					intent.putExtra("type", 2);
					intent.putExtra("step", 0);
					// Request code 1 is REQUEST_CODE_BIND_PHONE; this screen stays open until
					// onActivityResult sees RESULT_OK.
					LoginMultiActivity.this.startActivityForResult(intent, 1);
					// Recorded right after launching, so declining to bind still counts as shown
					// for this version.
					AppSettings.getInstance().setHadShownBindPhone(UserId, CurrentVersion, true);
				} else {
					LoginMultiActivity.this.startActivity(new Intent(LoginMultiActivity.this, HomeTabActivity.class));
					LoginMultiActivity.this.finish();
				}
			} else {
				LoginMultiActivity.this.startActivity(new Intent(LoginMultiActivity.this, HomeTabActivity.class));
				LoginMultiActivity.this.finish();
			}
		}

		public boolean bizFail(RPCResult<LoginDTO> result, NetResponse<LoginDTO> response) {
			LoginMultiActivity.this.dismissLoading();
			// System-level errors get no toast here.
			if (!result.isSystemLevelError())
				CustomToast.showToast(result.getMsg());
			return false;
		}
	}
}
