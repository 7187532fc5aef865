/*
 * Final step of the register or reset flow. The user types a password; the mobile number,
 * validation code and register flag come from the intent's "data" bundle. A text watcher strips
 * non-alphanumeric characters and enables submit only for 6 to 18 characters. Submit calls the
 * presenter's register or reset method according to the flag, and the presenter reads its inputs
 * through getMobile, getValidCode and getPwd. In performNext, when the inherited fromLogin flag is
 * set, a dialog posts a LoginEvent with the credentials and closes this screen.
 */
package com.valrevio.zzm.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.dialog.ConfirmNewDialog;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.zzm.LoginEvent;
import com.valrevio.zzm.R;
import com.valrevio.zzm.RegisterPresenter;
import com.valrevio.zzm.RegisterPresenterImpl;
import com.valrevio.zzm.RegisterView;

public class RegisterStepThreeActivity extends BaseActivity2 implements View.OnClickListener,RegisterView{
	private View backView;
	private TextView titleView;
	private EditText passwordInput;
	private ImageView eyeIcon;
	private View nextButton; 
	/**
	 * Holds the filtered text from the last watcher call; getPwd reads the field instead.
	 */
	private String password;

	/**
	 * True while the password is masked; togglePasswordVisibility flips it.
	 */
	private boolean passwordHidden=true;

	private RegisterPresenter presenter;

	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter=new RegisterPresenterImpl(this);
		setContentView(R.layout.activity_register_step_three);
	}
	
	@Override
	protected void initViews() {
		backView = findViewById(R.id.rl_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		passwordInput = (EditText) findViewById(R.id.et_input);
		eyeIcon = (ImageView) findViewById(R.id.eye);
		nextButton = findViewById(R.id.rl_btn);
		((TextView)findViewById(R.id.btn_text)).setText(R.string.text_submit);
	}

	@Override
	protected void initDatas() {
		titleView.setText("设置密码");
		nextButton.setEnabled(false);
		 UiUtils.showKeyboardDelay(passwordInput);
	}

	@Override
	protected void bindActions() {
		backView.setOnClickListener(this);
		passwordInput.addTextChangedListener(passwordWatcher);
		eyeIcon.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	private TextWatcher passwordWatcher=new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			password =s.toString();
			if(TextUtils.isEmpty(password)){
				nextButton.setEnabled(false);
			}else{
				// Any character outside A-Z, a-z and 0-9 is removed, and the field is rewritten
				// with the result. For example, "ab#c12345" becomes "abc12345", which is 8
				// characters and enables the button. setText runs the watcher again on clean text,
				// which then takes the else branch and stops.
				if(!password.matches("([A-Za-z0-9])+")){
					password=password.replaceAll("[^a-zA-Z0-9]+", "");
					passwordInput.setText(password);
					passwordInput.setSelection(password.length());
					// The length must be 6 to 18: "abc12" stays disabled and "abc123" enables
					// submit.
					nextButton.setEnabled(password.matches("([A-Za-z0-9]){6,18}"));
				}else{
					nextButton.setEnabled(password.matches("([A-Za-z0-9]){6,18}"));
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id=v.getId();  
		switch (id) {
			case R.id.rl_back:  
				onBackPressed();
				break;
			case R.id.eye:
				togglePasswordVisibility();
				break;
			case R.id.rl_btn:
				submit();
				break;
			default:
				break;
		}

	}

	private void submit(){
		if(isRegisterFlow()){
			presenter.perfromRegister();
		}else{
			presenter.resetPwd();
		}
	}


	private void togglePasswordVisibility(){
		passwordHidden=!passwordHidden;
		// Switches between masking and plain display, and updates the eye icon to match. The
		// cursor is then put back at the end of the text.
		passwordInput.setTransformationMethod(passwordHidden?PasswordTransformationMethod.getInstance():HideReturnsTransformationMethod.getInstance());
		eyeIcon.setImageResource(passwordHidden?R.drawable.ic_eye_gray:R.drawable.ic_eye_blue);
		passwordInput.setSelection(passwordInput.getEditableText().toString().length());
	}

	@Override
	public String getMobile() {
		// Requires the "data" bundle in the intent; without it this call throws a
		// NullPointerException, as do getValidCode and isRegisterFlow.
		return getIntent().getBundleExtra("data").getString("mobile");
	}

	@Override
	public void performMobileExist(boolean exist) {
	
	}

	@Override
	public String getValidCode() {
		return getIntent().getBundleExtra("data").getString("validCode");
	}

	@Override
	public void performRequestValidCodeSuccess() {
		
	}

	@Override
	public void performRequestValidCodeFail() {
		
	}

	@Override
	public String getPwd() {
		return passwordInput.getEditableText().toString();
	}

	@Override
	public void errorTip(String errorMessage) {
		CustomToast.showToast(errorMessage);
	}
	
   private boolean isRegisterFlow(){
		return getIntent().getBundleExtra("data").getBoolean("isRegister");
	}
   private void showConfirmDialog(final String mobile,final String pwd){
	   	ConfirmNewDialog confirmNewDialog=new ConfirmNewDialog(this);
		// The dialog cannot be dismissed with back, so its click listener is the way forward.
		confirmNewDialog.setCancelable(false);
		confirmNewDialog.renderAutoLogin();
		confirmNewDialog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Step one's onEvent finishes that screen when this event is posted, so both steps
				// close.
				EventBus.postEvent(new LoginEvent(mobile, pwd));
				RegisterStepThreeActivity.this.finish();
			}
		}); 
		confirmNewDialog.show(); 
   }
	@Override
	public void performNext(String mobile, String pwd) {
		// Registering from login asks to log in with the new credentials, and registering
		// otherwise shows a success toast. A reset that did not start from login does nothing
		// here.
		if(isRegisterFlow()){
			if(fromLogin){
				showConfirmDialog(mobile, pwd);
			}else{
				CustomToast.showToast("注册成功");
			}
		}else{
			if(fromLogin){
				showConfirmDialog(mobile, pwd);
			}
		}
	}

}
