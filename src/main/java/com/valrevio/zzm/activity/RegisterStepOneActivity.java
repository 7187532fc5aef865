/*
 * First step of registration or password reset: it collects a mobile number and asks the presenter
 * whether that number is registered. The presenter answers through the RegisterView methods.
 * performMobileExist compares the answer with the "isRegister" flag, and when the two fit,
 * performNext checks the agreement box and an SMS counter before opening step two. The screen
 * registers with EventBus in onCreate and unregisters in onDestroy. While registered, a posted
 * LoginEvent closes it.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.common.AppConstants;
import com.valrevio.common.WebActivity;
import com.valrevio.common.WebParams;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.sms.SmsUtil;
import com.valrevio.zzm.LoginEvent;
import com.valrevio.zzm.R;
import com.valrevio.zzm.RegisterPresenter;
import com.valrevio.zzm.RegisterPresenterImpl;
import com.valrevio.zzm.RegisterView;

public class RegisterStepOneActivity extends BaseActivity2 implements View.OnClickListener,RegisterView{
	private static final String TAG="RegisterStepOneActivity";

	private View backView;
	private TextView titleView;

	private EditText mobileInput;
	private View nextButton;
	private View agreementLayout;
	private CheckBox agreementCheckBox;
    private TextView agreementText;

	private TextView nextButtonText;

	private RegisterPresenter presenter;
	
	/**
	 * Runs when a LoginEvent is posted, such as the one from step three's confirm dialog, and
	 * closes this step.
	 */
	public void onEvent(LoginEvent event) {
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.register(this);
		presenter = new RegisterPresenterImpl(this);
		setContentView(R.layout.activity_register_step_one);
	}
	@Override
	protected void initViews() {
		backView = findViewById(R.id.rl_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		
		mobileInput = (EditText) findViewById(R.id.et_input);
		nextButton = findViewById(R.id.rl_btn);
		nextButtonText = (TextView) findViewById(R.id.btn_text);
		
		agreementLayout = findViewById(R.id.rl_agreement);
		agreementCheckBox = (CheckBox) findViewById(R.id.cb_agreement);
		agreementText = (TextView) findViewById(R.id.tv_agreement);
		// The agreement row is shown only in the registration flow.
		if(!isRegisterFlow()){
			agreementLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initDatas() {
		titleView.setText("手机号");
		nextButtonText.setText("获取验证码");
		String inputMobile=getIntent().getStringExtra("inputMobile");
		if(!TextUtils.isEmpty(inputMobile)){
			mobileInput.setText(inputMobile);
			mobileInput.setSelection(inputMobile.length());
			// matches() must cover the whole string, so this accepts exactly 11 digits starting
			// with 1. "13812345678" passes; "1381234567" (10 digits) fails. The keyboard opens
			// only when a prefilled number is invalid.
			boolean flag=inputMobile.matches("^[1]\\d{10}");
			nextButton.setEnabled(flag);
			if(!flag){
				 UiUtils.showKeyboardDelay(mobileInput);
			}
		}else{
			nextButton.setEnabled(false);
			UiUtils.showKeyboardDelay(mobileInput);
		}
	}

	@Override
	protected void bindActions() {
		mobileInput.addTextChangedListener(mobileWatcher);
		backView.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
	}
	 @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        EventBus.unregister(this);
	 }
	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch (id) {
		case R.id.rl_back:
			onBackPressed();
			break;
		case R.id.rl_btn:
			// The presenter reads the number through getMobile and replies through
			// performMobileExist.
			presenter.verifyMobileExist();
			break;
		case R.id.tv_agreement:
			openAgreement();
			break;
		default:
			break;
		}
	}
 
    private void openAgreement() {
		Intent intent=new Intent(this,WebActivity.class);
		intent.putExtra("outToBottom", true);
		WebParams params=new WebParams(AppConstants.APPTEXT,"书链用户隐私协议", false);
		params.setTitle("书链隐私说明");
		intent.putExtra("params", params);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_bottom,R.anim.no_change);
	}

	private TextWatcher mobileWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String mobile=s.toString();
			// Rechecks the same 11-digit rule on every edit, so the button follows the current
			// text.
			nextButton.setEnabled(!TextUtils.isEmpty(mobile) && mobile.matches("^[1]\\d{10}"));
		}
	};

	@Override
	public String getMobile() {
		return mobileInput.getEditableText().toString();
	}

	@Override
	public void performMobileExist(boolean exist) {
		// Registering an existing number and resetting an unknown one both end in an error toast.
		// The third test is exactly the remaining pair of cases (exist differs from the flag), so
		// every answer gets one of the three outcomes.
		if(exist && isRegisterFlow()){
			errorTip("该号码已注册，请直接登录或找回密码");
		}else if(!exist && !isRegisterFlow()){
			errorTip("该号码还没有注册");
		}else if((exist && !isRegisterFlow()) || (!exist && isRegisterFlow())){
			// Nulls are passed because performNext reads the mobile from the input field itself.
			performNext(null,null);
		}
	   	
	}

	@Override
	public String getValidCode() {
		return null;
	}

	@Override
	public void performRequestValidCodeSuccess() {
		
	}

	@Override
	public void performRequestValidCodeFail() {
		
	}

	@Override
	public String getPwd() {
		return null;
	}

	@Override
	public void errorTip(String errorMessage) {
		CustomToast.showToast(errorMessage);
	}

	@Override
	public void performNext(String mobile, String pwd) {
		if(!agreementCheckBox.isChecked()){
			errorTip("您还没有接受书链服务条款！");
		}else{
			SharedPreferenceUtil sp=new SharedPreferenceUtil(this);
			/**
			 * 判断每天短信验证次数
			 */
			if(sp.getVal(SmsUtil.getSMSkey(),0)<10){
				Intent i=new Intent(this,RegisterStepTwoActivity.class);
				Bundle bundle=new Bundle();
				bundle.putString("mobile", getMobile());
				bundle.putBoolean("isRegister", isRegisterFlow());
				// The values go in a nested bundle under "data", the same shape step three reads
				// back with getBundleExtra.
				i.putExtra("data", bundle);
				startActivity(i);
				// The request is recorded through SmsUtil after step two has been started.
				SmsUtil.countRequestValidCodeTimes(this,0);
			}else{
				errorTip("该操作已达今日上限10次");
			}
		}
	}

	
	/**
	 * A missing "isRegister" extra means the password-reset flow.
	 */
	private boolean isRegisterFlow(){
		return getIntent().getBooleanExtra("isRegister", false);
	}


}
