/*
 * Builds a login and registration form inside this LinearLayout, which expects its inflated
 * children to include the two tab labels, the submit button, type_name_layout and
 * type_item_layout. After setLoginModel and init, initViews fills type_item_layout with the login
 * rows and bindActions wires the tabs and submit button to this view's onClick. Tapping the other
 * tab runs switchType: it clears the rows, stores that tab's id as the tag of type_name_layout,
 * and rebuilds either the login rows or the phone, SMS code and password rows for registration.
 * getCurType reads the tag back, so submit clicks and IME Done actions tell the LoginCallback
 * delegate which mode is active. The same delegate also receives SMS requests and the
 * forgot-password and problem-link clicks.
 */
package com.valrevio.kdtk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.SendSmsDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.dialog.LoadingDialog;
import com.valrevio.kdtk.model.InputValidator;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.util.SmsCountDownTimer;
import com.valrevio.kdtk.util.SpanUtil;

/**
 * 登陆注册框
 */
public class LoginView extends LinearLayout implements View.OnClickListener {

	/**
	 * Context passed to the AttributeSet constructor; used to create the code button, eye icon,
	 * forgot-password label and divider lines.
	 */
	private Context context;
	/**
	 * Receives submit, SMS, forgot-password and problem events. Every call site checks it for
	 * null, so an unset delegate drops the event.
	 */
	private LoginCallback delegate;
	/**
	 * 15dp converted to pixels by the AttributeSet constructor; used as the padding around the
	 * password eye icon.
	 */
	private int padding;
	private TextView problemView;
	/**
	 * Created on the first showLoadTip call and reused after that.
	 */
	private LoadingDialog loadingDialog;

	/**
	 * Only built when the register rows are built, and cancelled and cleared by switchType, so it
	 * is null while the login rows show.
	 */
	private SmsCountDownTimer countDownTimer; // 计时器
	/**
	 * Supplies the isShowInput and isShowProblemHappen flags and counts code requests. It must be
	 * set before init, because initViews and showLoginView read it.
	 */
	private InputValidator loginModel;

	public LoginCallback getDelegate() {
		return delegate;
	}

	public void setDelegate(LoginCallback delegate) {
		this.delegate = delegate;
	}

	public InputValidator getLoginModel() {
		return loginModel;
	}

	public void setLoginModel(InputValidator loginModel) {
		this.loginModel = loginModel;
	}

	public LoginView(Context context) {
		super(context);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		padding = DisplayUtil.dp2px(getResources(), 15);
	}

	public TextView getRegisterButton() {
		return (TextView) findViewById(R.id.register_button);
	}

	public TextView getLoginButton() {
		return (TextView) findViewById(R.id.login_button);
	}

	public EditText getEditTextById(int id) {
		return (EditText) findViewById(id);
	}

	/**
	 * Expects a field with that id in the current rows; account_edit exists in both modes,
	 * password_edit only in register mode.
	 */
	public String getTextById(int id) {
		return getEditTextById(id).getText().toString();
	}



	/**
	 * initViews must run first so the rows exist before any click can arrive; loginModel must
	 * already be set.
	 */
	public void init() {
		this.initViews();
		this.bindActions();
	}

	/**
	 * Makes the dialog non-cancelable on first use, then re-renders the message on every call
	 * before showing it.
	 */
	public void showLoadTip(String msg) {

		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(getContext());
			loadingDialog.setCancelable(false);
		}
		loadingDialog.render(msg);
		loadingDialog.show();
	}

	/**
	 * Returns false and leaves the dialog alone while the hosting Activity is finishing. The
	 * context must be an Activity, and showLoadTip must have run first so loadingDialog exists.
	 */
	public boolean dismiss() {
		if (!((Activity) getContext()).isFinishing()) {
			loadingDialog.dismiss();

			return true;
		}
		return false;
	}

	/**
	 * Inflates a login_item row and limits it to 11 digits. Applies the given drawable resource
	 * (both callers pass -1), then adds the row and a divider to type_item_layout. The field gets
	 * id account_edit so getTextById, onRestart and onClickGetValidateCode can find it.
	 */
	private EditText addPhoneInput(int resid) {
		LinearLayout typeItemLayout = getTypeItemLayout();
		RelativeLayout item = (RelativeLayout) View.inflate(
				typeItemLayout.getContext(), R.layout.login_item, null);
		EditText edit = (EditText) item.findViewById(R.id.input_text);
		edit.setFilters(new InputFilter[] { new LengthFilter(11) });
		DrawableUtil.setDrawables(edit, resid);
		typeItemLayout.addView(item);
		typeItemLayout.addView(getHLineView());
		edit.setId(R.id.account_edit);
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		return edit;
	}

	/**
	 * SMS code row: a field of at most 6 digits with id securitycode_edit, plus a rounded getcode
	 * label pinned right and vertically centered.
	 */
	private void addCodeInput() {
		LinearLayout typeItemLayout = getTypeItemLayout();
		RelativeLayout item = (RelativeLayout) View.inflate(getContext(),
				R.layout.login_item, null);
		EditText edit = (EditText) item.findViewById(R.id.input_text);
		DrawableUtil.setDrawables(edit, -1);
		edit.setHint("请输入验证码");
		edit.setId(R.id.securitycode_edit);
		edit.setFilters(new InputFilter[] { new LengthFilter(6) });
		typeItemLayout.addView(item);
		typeItemLayout.addView(getHLineView());
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// 获取验证码框

		TextView getCodeButton = new TextView(context);
		getCodeButton.setOnClickListener(this);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		para.addRule(RelativeLayout.CENTER_VERTICAL);
		getCodeButton.setId(R.id.getcode);

		getCodeButton.setLayoutParams(para);

		getCodeButton.setBackgroundResource(R.drawable.selector_rect_round_blue_scan);
		
        // Pixels per dp, so the padding is 8dp wide by 5dp high; at 3 pixels per dp that is 24 by
        // 15 pixels.
        float scale = DisplayUtil.dipToPixels(getResources(), 1f);
		getCodeButton.setPadding(Math.round(8 * scale), Math.round(5 * scale),
				Math.round(8 * scale), Math.round(5 * scale));
		String getValidCodeText = "获取验证码";
		getCodeButton.setText(getValidCodeText);
		getCodeButton.setTextColor(0xff00a0e9);
		getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.txt_xsmall));
		item.addView(getCodeButton);

		// New params for the field, 48dp high, placed left of the code label; this needs the
		// label's id, which was set above.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPixels(getResources(), 48));
		lp.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		edit.setLayoutParams(lp);

	}

	/**
	 * Register password row with id password_edit, limited to 18 characters and masked at first.
	 * An eye icon pinned right toggles visibility through onClick.
	 */
	private EditText addPasswordInput() {
		LinearLayout typeItemLayout = getTypeItemLayout();
		RelativeLayout item = (RelativeLayout) View.inflate(getContext(),
				R.layout.login_item, null);
		final EditText edit = (EditText) item.findViewById(R.id.input_text);
		DrawableUtil.setDrawables(edit, -1);
		edit.setHint("设置密码，长度在6-18位之间");
		edit.setSingleLine(true);
		edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		edit.setId(R.id.password_edit);
		edit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		edit.setFilters(new InputFilter[] { new LengthFilter(18) });
		typeItemLayout.addView(item);

		ImageView eye = new ImageView(context);
		// Tag 0 means masked and 1 means shown. togglePasswordVisibility tests equals(0), so the
		// tag must stay an Integer.
		eye.setTag(0);
		eye.setOnClickListener(this);
		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		pa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		eye.setImageResource(R.drawable.login_ic_noshow);
		eye.setId(R.id.pw_is_show);
		eye.setLayoutParams(pa);
		eye.setPadding(padding, padding, padding, padding);
		item.addView(eye);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPixels(getResources(), 48));
		// Keeps the password text from running under the eye icon.
		lp.addRule(RelativeLayout.LEFT_OF, eye.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		edit.setLayoutParams(lp);
		return edit;
	}

	/**
	 * Adds the phone, code and password rows in that order and focuses the phone field.
	 */
	private void showRegisterView() {
		EditText edit = addPhoneInput(-1);
		edit.requestFocus();

		addCodeInput();
		final EditText pwdEdit = addPasswordInput();
		// Done on the password field hides the keyboard and submits as register. Returning false
		// leaves the action unconsumed.
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) pwdEdit
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (delegate != null) {
					delegate.onSubmitClick(R.id.register_button);
				}
				return false;
			}
		});

		Button submit = (Button) findViewById(R.id.submit_button);
		submit.setText("注册");
		// Forces the keyboard onto the phone field only when the model asks for it.
		if (loginModel.isShowInput()) {
			InputMethodManager imm = (InputMethodManager) edit.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(edit, InputMethodManager.SHOW_FORCED);
		}

		// The timer is bound to the getcode label for InputValidator.COUNT_DOWN;
		// onClickGetValidateCode starts it after a request is sent.
		TextView validateCode = (TextView) findViewById(R.id.getcode);
		validateCode.setOnClickListener(this);
		countDownTimer = new SmsCountDownTimer(validateCode,
				InputValidator.COUNT_DOWN);
	}

	/**
	 * Holds the mode-specific rows; switchType empties it on each switch.
	 */
	private LinearLayout getTypeItemLayout() {
		return (LinearLayout) findViewById(R.id.type_item_layout);
	}

	/**
	 * The problem link is added to this layout, not to type_item_layout, so switchType's
	 * removeAllViews leaves it in place in both modes.
	 */
	private void addProblemLink() {
		problemView = new TextView(getContext());
		// Pixels per dp, rounded, used for the 10dp bottom margin and side padding.
		int scale = DisplayUtil.dp2px(getResources(), 1);

		LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		para.gravity = Gravity.CENTER;

		problemView.setGravity(Gravity.CENTER);
		para.setMargins(0, 0, 0, 10 * scale);
		problemView.setLayoutParams(para);
		problemView.setPadding(10 * scale, 0, 10 * scale, 0);
		problemView.setText("遇到问题？");
		// setFlags replaces every paint flag, so anti-aliasing has to be turned back on on the
		// next line.
		problemView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		problemView.getPaint().setAntiAlias(true);

		problemView.setTextColor(0xA3333333);
		problemView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimension(R.dimen.txt_xsmall));
		addView(problemView);
		problemView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (delegate != null) {
					delegate.onProblemClick();
				}
			}
		});

	}

	/**
	 * Login password row. It reuses id securitycode_edit, which onRestart looks up to focus the
	 * password. The IME action is Done, and showLoginView attaches the submit listener to it.
	 */
	private EditText addLoginPasswordInput() {
		RelativeLayout item = (RelativeLayout) View.inflate(getContext(),
				R.layout.login_item, null);

		final EditText edit = (EditText) item.findViewById(R.id.input_text);
		edit.setId(R.id.securitycode_edit);

		edit.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		DrawableUtil.setDrawables(edit, -1);
		edit.setHint("请输入密码");
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);

		edit.setSingleLine(true);
		edit.setTransformationMethod(PasswordTransformationMethod.getInstance());

		edit.setFilters(new InputFilter[] { new LengthFilter(18) });
		getTypeItemLayout().addView(item);

		// 忘记密码
		TextView button = new TextView(context);

		int padding = DisplayUtil.dp2px(getResources(), 15);

		RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		pa.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		pa.addRule(RelativeLayout.CENTER_VERTICAL);

		// Id problem_happen makes onClick route this label to delegate.onForgotClick.
		button.setId(R.id.problem_happen);
		button.setLayoutParams(pa);

		float scale = DisplayUtil.dipToPixels(getResources(), 1f);
		button.setBackgroundResource(R.drawable.selector_rect_round_blue_scan);
		button.setPadding(Math.round(8 * scale), Math.round(5 * scale),
				Math.round(8 * scale), Math.round(5 * scale));

		button.setOnClickListener(this);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.txt_xsmall));
		String forgetText = "忘记密码？";

		// The label text is colored with a span covering the whole string, from 0 to its length.
		button.setText(SpanUtil.getForegroundColorSpan(context, forgetText, 0,
				forgetText.length(), "#00a0e9"));
		item.addView(button);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dipToPixels(getResources(), 48));
		// Keeps the password text from running under the forgot label.
		lp.addRule(RelativeLayout.LEFT_OF, button.getId());
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		edit.setLayoutParams(lp);

		return edit;
	}

	/**
	 * Refills the account field with the stored last user name. After 200 ms it focuses the
	 * password field when that name is a legal mobile number, otherwise the account field, and
	 * always forces the keyboard. It looks up securitycode_edit, so the login rows should be
	 * showing.
	 */
	public void onRestart() {
		final SharedPreferenceStoreManager share = AndroidBase
				.getSignleBean(SharedPreferenceStoreManager.class);
		final EditText userNameEdit = getEditTextById(R.id.account_edit);
		userNameEdit.setText(share.getLastUserName());
		final EditText pwdEdit = getEditTextById(R.id.securitycode_edit);
		postDelayed(new Runnable() {

			@Override
			public void run() {
				final EditText temp;
				if (InputValidator.isLegalMobile(share.getLastUserName())) {
					// 找到焦点
					temp = pwdEdit;

				} else {
					temp = userNameEdit;

				}
				temp.requestFocus();
				InputMethodManager imm = (InputMethodManager) temp.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(temp, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
	}

	/**
	 * Builds the phone and login password rows and prefills the stored last user name, with the
	 * cursor at its end.
	 */
	private void showLoginView() {
		final EditText userNameEdit = addPhoneInput(-1);
		final EditText pwdEdit = addLoginPasswordInput();
		// Done on the password field hides the keyboard and submits as login.
		pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) pwdEdit
						.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (delegate != null) {

					delegate.onSubmitClick(R.id.login_button);

				}
				return false;
			}
		});

		Button submit = (Button) findViewById(R.id.submit_button);
		submit.setText("登录");
		final SharedPreferenceStoreManager share = AndroidBase
				.getSignleBean(SharedPreferenceStoreManager.class);
		userNameEdit.setText(share.getLastUserName());

		Editable text = userNameEdit.getText();
		// 焦点在手机上
		userNameEdit.setSelection(text.length());
		// With isShowInput the focus change is posted 200 ms later on the account field; otherwise
		// it happens at once.
		if (loginModel.isShowInput()) {
			userNameEdit.postDelayed(new Runnable() {

				@Override
				public void run() {
					focusByAccountLength(userNameEdit, pwdEdit, share
							.getLastUserName().length());
				}
			}, 200);
		} else {
			focusByAccountLength(userNameEdit, pwdEdit, share.getLastUserName()
					.length());
		}

	}

	/**
	 * Picks focus by length alone. Exactly 11 characters, a full phone number, moves focus to the
	 * password; any other length, including 0 when no name is stored, keeps it on the account
	 * field. Example: a stored 11-character name leaves the cursor in the password field. The
	 * keyboard is forced only when isShowInput is set.
	 */
	private void focusByAccountLength(EditText userNameEdit,
			EditText pwdEdit, int name_len) {
		EditText temp;
		if (name_len == 11) {
			// 找到焦点
			temp = pwdEdit;

		} else {
			temp = userNameEdit;

		}
		temp.requestFocus();
		if (loginModel.isShowInput()) {
			InputMethodManager imm = (InputMethodManager) temp.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(temp, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * Seeds type_name_layout's tag with login_button so getCurType starts in login mode, then
	 * gives the row container a white drawable before building the rows.
	 */
	public void initViews() {
		findViewById(R.id.type_name_layout).setTag(R.id.login_button);
		LinearLayout layout = (LinearLayout) findViewById(R.id.type_item_layout);
		layout.setBackgroundDrawable(DrawableUtil.getDrawable(getResources(),
				10, "#FFFFFF"));
		if (loginModel.isShowProblemHappen()) {
			this.addProblemLink();
		}

		showLoginView();
	}

	/**
	 * Divider 0.5dp high, inset 16dp on both sides, in a translucent gray.
	 */
	private View getHLineView() {
		View line = new View(context);
		LayoutParams par = new LayoutParams(LayoutParams.FILL_PARENT,
				DisplayUtil.dp2px(context.getResources(), .5f));
		int dip6 = DisplayUtil.dipToPixels(getResources(), 16);
		par.setMargins(dip6, 0, dip6, 0);
		line.setLayoutParams(par);
		line.setBackgroundColor(0x36333333);

		return line;
	}

	private Button getSubmitButton() {
		return (Button) findViewById(R.id.submit_button);
	}

	/**
	 * Covers only the views from the layout; the code label, eye icon and forgot label get this
	 * listener when they are created.
	 */
	public void bindActions() {
		this.getRegisterButton().setOnClickListener(this);
		this.getLoginButton().setOnClickListener(this);
		this.getSubmitButton().setOnClickListener(this);
	}

	/**
	 * Every method has an empty body, so a subclass overrides only the events it needs.
	 */
	abstract public static class LoginCallback {
		/**
		 * Gets the mobile number with the register use type; the countdown starts right after this
		 * returns.
		 */
		public void reqSmsSend(SendSmsDTO dto) {

		}

		/**
		 * curType is the id of login_button or register_button, whichever mode is active.
		 */
		public void onSubmitClick(int curType) {

		}

		public void onForgotClick() {

		}

		public void onProblemClick() {

		}
	}

	/**
	 * The request count goes up on every tap, even when the number is rejected. An illegal number
	 * shows InputValidator's error tip for 2000 ms. A legal one, with a delegate set, sends a
	 * register SMS DTO and starts the countdown; without a delegate nothing else happens.
	 */
	public void onClickGetValidateCode() {

		loginModel.increaseValidCodeCount();
		String mobile = getTextById(R.id.account_edit);
		if (!InputValidator.isLegalMobile(mobile)) {
			CustomToast.showToast(getContext(),
					InputValidator.getErrorTip(),
					2000);
		} else {
			if (delegate != null) {
				SendSmsDTO dto = new SendSmsDTO();
				dto.setMobile(mobile);
				dto.setUseType(SendSmsDTO.USE_TYPE_REG);
				delegate.reqSmsSend(dto);

				countDownTimer.start();
			}
		}
	}

	/**
	 * Cancels and drops any countdown so none outlives the removed code row. Clears all rows and
	 * stores the clicked tab's id as the current type. Resets both tabs' drawables, gives the
	 * chosen tab the blue line and the other the transparent one, then rebuilds that mode's rows.
	 */
	private void switchType(View v) {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}

		getTypeItemLayout().removeAllViews();
		findViewById(R.id.type_name_layout).setTag(v.getId());

		TextView login = (TextView) findViewById(R.id.login_button);
		DrawableUtil.setDrawables(login, -1);
		TextView register = (TextView) findViewById(R.id.register_button);
		DrawableUtil.setDrawables(register, -1);
		if (v.getId() == R.id.login_button) {
			DrawableUtil.setDrawables(this.getLoginButton(),
					R.drawable.shape_line_blue, 3);
			DrawableUtil.setDrawables(this.getRegisterButton(),
					R.drawable.shape_line_alpha, 3);
			showLoginView();
		} else if (v.getId() == R.id.register_button) {
			DrawableUtil.setDrawables(this.getRegisterButton(),
					R.drawable.shape_line_blue, 3);
			DrawableUtil.setDrawables(this.getLoginButton(),
					R.drawable.shape_line_alpha, 3);
			showRegisterView();
		}
	}

	/**
	 * Only reachable in register mode, where password_edit and the eye exist. Tag 0 switches to
	 * plain text with the show icon; tag 1 masks again with the no-show icon. Afterward the cursor
	 * is put at the end of the text.
	 */
	private void togglePasswordVisibility(ImageView v) {
		EditText pw = getEditTextById(R.id.password_edit);
		Object tag = v.getTag();
		if (tag.equals(0)) {
			v.setTag(1);
			v.setImageResource(R.drawable.login_ic_show);
			pw.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());

		} else {
			v.setTag(0);
			v.setImageResource(R.drawable.login_ic_noshow);
			pw.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		}
		Editable text = pw.getText();
		pw.setSelection(text.length());
	}

	/**
	 * Dispatches by view id. Any unmatched id, meaning one of the two tabs, is treated as a mode
	 * switch.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.problem_happen) {
			if (delegate != null) {

				delegate.onForgotClick();

			}
		} else if (v.getId() == R.id.pw_is_show) {
			togglePasswordVisibility((ImageView) v);
		} else if (v.getId() == R.id.getcode) {
			this.onClickGetValidateCode();// 获取验证码
		} else if (v.getId() == R.id.submit_button) {
			if (delegate != null) // 表单提交
			{

				delegate.onSubmitClick(getCurType());

			}
		} else {
			int curType = getCurType();
			// Tapping the tab that is already active does nothing, so the entered text is kept.
			if (curType != v.getId()) {
				switchType(v);
			}
		}
	}

	/**
	 * Does nothing in login mode, where the timer is null. In register mode it resets and stops
	 * the countdown.
	 */
	public void cancleTimer() {
		if (countDownTimer != null) {
			countDownTimer.reset();
			countDownTimer.cancel();
		}
	}

	/**
	 * Unboxes the Integer tag set by initViews or switchType; before initViews the tag is null and
	 * unboxing fails.
	 */
	public int getCurType() {
		int curType = (Integer) findViewById(R.id.type_name_layout).getTag();
		return curType;
	}

}
