/*
 * Lets a signed-in user type a study-card code, checks it with BookAuthService and, after the user
 * confirms, binds it to their account. Submitting calls queryCard, whose mode-0 AuthResultHandler
 * passes the reply to showQueryResult. Confirming that dialog calls activecard with a mode-1
 * handler, which passes the reply to showActivationResult. That method ends the screen with
 * RESULT_OK only when the returned card's user id matches the current user. Whenever the text
 * changes, the submit button is switched on or off.
 */
package com.valrevio.kdtk.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralriro.tool.StringUtil;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.yt.ytdeep.client.dto.BookAuthDTO;
import com.valrevio.kdtk.BaseActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.BookAuthService;
import com.valrevio.kdtk.util.DialogHelper;

/**
 * 添加学习卡界面。
 */
public class AddStudyCardActivity extends BaseActivity implements TextWatcher {
	
	private EditText input;
	/**
	 * When not blank, initViews puts this code in the input and queries it at once instead of
	 * opening the keyboard.
	 */
	private String initialCode;
	private View submitButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the session reports isAnyMouse, only the login dialog is shown and no layout is
		// set.
		if (getSession().isAnyMouse()) {
			showLoginDialog();
		} else {
			setContentView(R.layout.activity_add_study_card);
		}
	}
	
	@Override
	protected void initViews() {
		((TextView)findViewById(R.id.title)).setText("学习卡");
		
		input = ((EditText)findViewById(R.id.et_input));
		submitButton = findViewById(R.id.submit_button);
		// The password variation masks the code as it is typed.
		input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		input.addTextChangedListener(this);
		if (StringUtil.isNotBlank(initialCode)) {
			input.setText(initialCode);
			input.setSelection(initialCode.length());
			queryCard();
		} else {
			// The soft keyboard is asked for 200 ms later, through the input's own message queue,
			// instead of straight away.
			input.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.showSoftInput(input, InputMethodManager.SHOW_FORCED); 
				}
			}, 200);
		}
	}
	
	@Override
	protected void initDatas() {
	}
	
	/**
	 * 查询该学习卡是否可以用在当前用户身上。
	 */
	private void queryCard() {
		String authCode = input.getText().toString();
		// A blank entry shows a prompt and sends no request.
		if (StringUtil.isBlank(authCode)) {
			CustomToast.showToast("请输入学习卡号");
			return;
		} else {
			showLoadingDialog("验证中...");
			BookAuthService service = BeanManager.getBean(BookAuthService.class);
			service.querybyauthcode(authCode, new AuthResultHandler(0));
		}
	}
	
	/**
	 * 显示激活结果。
	 */
	private void showActivationResult(BookAuthDTO result) {
		// Binding counts as done only if the returned card now has the current user's id; in that
		// case the DTO goes back to the caller under "data". A card marked as used by someone else
		// gets the "already used" message, and anything else, including null, gets "绑定失败。".
		if (result != null && getUserInfo().getUserId().equals(result.getUserId())) {
			CustomToast.showToast("绑定成功。");
			Intent intent = new Intent();
			intent.putExtra("data", result);
			setResult(RESULT_OK, intent);
			finish();
		} else if (result != null && BookAuthDTO.BOOKAUTH_STATUS_USE.equals(result.getStatus())) {
			CustomToast.showToast("抱歉，该学习卡已经被使用，有任何疑问请通过【意见反馈】反馈给客服。");
		} else {
			CustomToast.showToast("绑定失败。");
		}
	}
	/**
	 * 显示查询结果。
	 */
	private void showQueryResult(BookAuthDTO result) {
		// A null reply and the INVALID status both mean the code does not exist. USE means the
		// card is taken, either by this user or by someone else. Any other status is treated as
		// valid and opens the confirm dialog.
		if (result == null || BookAuthDTO.BOOKAUTH_STATUS_INVALID.equals(result.getStatus())) {
			CustomToast.showToast("学习卡验证码不存在，请仔细核对后输入");
		} else if (BookAuthDTO.BOOKAUTH_STATUS_USE.equals(result.getStatus())) {
			if (getUserInfo().getUserId().equals(result.getUserId())) {
				CustomToast.showToast("你已经绑定该卡，无需重复绑定！");
			} else {
				CustomToast.showToast("抱歉，该学习卡已经被使用，有任何疑问请通过【意见反馈】反馈给客服。");
			}
		} else {
			String tipStr = "验证成功，该卡有效";
			// The gift text is added only when giveType is non-null and above zero and giveDesc is
			// non-null. For example, giveType 2 with desc "D" gives "验证成功，该卡有效，绑定成功将赠送 D。".
			if (result.getGiveType() != null && result.getGiveType() > 0 && result.getGiveDesc() != null) {
				tipStr += "，绑定成功将赠送 " + result.getGiveDesc();
			}
			tipStr += "。";
			
			SpannableString spanStr = new SpannableString(tipStr);
			Dialog confirm = DialogHelper.getInstance().getConfirmDialog(
					this.getLayoutInflater().getContext(), new SpannableString("确认绑定?"), spanStr, 
					new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The clicked view's tag must hold the dialog, otherwise this cast fails.
					Dialog dialog = (Dialog) v.getTag();
					dialog.dismiss();
					// The code is read again when the user confirms; if it is blank, activation is
					// skipped without any message.
					String authCode = input.getText().toString();
					if (StringUtil.isNotBlank(authCode)) {
						BookAuthService service = BeanManager.getBean(BookAuthService.class);
						showLoadingDialog("绑定中...");
						service.activecard(authCode, new AuthResultHandler(1));
					}
				}
			});
			confirm.show();
		}
	}
	
	@Override
	protected void bindActions() {
		findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				queryCard();
			}
		});
		input.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// This runs for every editor action, whatever the action id. Returning false
				// leaves the event unconsumed.
				queryCard();
				return false;
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Blank text disables the button and greys it out; any other text enables it with the blue
		// background.
		if (StringUtil.isBlank(s.toString())) {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.rect_grey_solid);
		} else {
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.button_blue);
		}
	}
	
	/**
	 * 学习卡查询与激活的结果处理器
	 *
	 */
	class AuthResultHandler implements INetDataHandler<BookAuthDTO> {
		int mode;
		/** @param type 0 查询，1激活 */
		public AuthResultHandler(int type) {
			mode = type;
		}
		
		@Override
		public void bizSuccess(BookAuthDTO t) {
			// Replies that arrive after the activity is gone are dropped.
			if (isActivityAlive()) {
				if (mode == 0) {
					showQueryResult(t);
				} else {
					showActivationResult(t);
				}
			}
		}
		
		@Override
		public boolean bizFail(RPCResult<BookAuthDTO> result, NetResponse<BookAuthDTO> response) {
			// Only errors that are not system-level are shown to the user, as the message from the
			// result.
			if (isActivityAlive() && !result.isSystemLevelError()) {
				CustomToast.showToast(result.getMsg());
			}
			return false;
		}
	}

}
