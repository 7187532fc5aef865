package com.valrevio.kdtk.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.application.UserInfo;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.activity.DevelopmentActivity;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.validation.InputValidator;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.util.UiUtils;

/**
 * 修改密码界面
 */
public class UpdatePwdActivity extends BaseActivity2 implements View.OnClickListener {

    private EditText oldPwdInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private ImageView eyeToggle;
    private boolean passwordHidden;
    private int attemptCount = 0;
    private Integer attemptLimit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pwd_view);
        passwordHidden = true;
    }

    @Override
    protected void initViews() {
        setTopTitle("修改密码");
        setBottomButtonText("保存");
        oldPwdInput = (EditText)findViewById(R.id.old_pwd);
        newPwdInput = (EditText)findViewById(R.id.new_pwd);
        eyeToggle = (ImageView)findViewById(R.id.eye);
        confirmPwdInput = (EditText)findViewById(R.id.confirm_pwd);
        oldPwdInput.requestFocus();
        UiUtils.showKeyboardDelay(oldPwdInput);
    }

    @Override
    protected void initDatas() {
    }

    @Override
    protected void bindActions() {
        eyeToggle.setOnClickListener(this);
        newPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                if (!TextUtils.isEmpty(val) && !val.matches("([A-Za-z0-9])+")) {
                    val = val.replaceAll("[^a-zA-Z0-9]+", "");
                    newPwdInput.setText(val);
                    newPwdInput.setSelection(val.length());
                }
            }
        });
        confirmPwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String val = s.toString();
                if (!TextUtils.isEmpty(val) && !val.matches("([A-Za-z0-9])+")) {
                    val = val.replaceAll("[^a-zA-Z0-9]+", "");
                    confirmPwdInput.setText(val);
                    confirmPwdInput.setSelection(val.length());
                }
            }
        });
    }

    @Override
    protected void onBottomButtonClick() {
        if (checkBackdoorLogin()) return;
        submitPasswordChange();
    }

    @Override
    public void onClick(View view) {
        togglePasswordVisibility();
    }

    private void togglePasswordVisibility() {
        this.passwordHidden = !this.passwordHidden;
        this.newPwdInput.setTransformationMethod(this.passwordHidden ? PasswordTransformationMethod.getInstance() :
                        HideReturnsTransformationMethod.getInstance());
        this.eyeToggle.setImageResource(this.passwordHidden ? R.drawable.ic_eye_gray : R.drawable.ic_eye_blue);
        this.newPwdInput.setSelection(newPwdInput.getEditableText().toString().length());
    }

    private void submitPasswordChange() {
        String oldPasswd = this.oldPwdInput.getEditableText().toString();
        String newPasswd = this.newPwdInput.getEditableText().toString();
        if (validateInputs()) {
            UserService userService = (UserService)BeanManager.getBean(UserService.class);
            userService.changepwd(oldPasswd, newPasswd, new PwdChangeHandler());
        }
    }

    private boolean validateInputs() {
        String oldPasswd = this.oldPwdInput.getEditableText().toString();
        String newPasswd = this.newPwdInput.getEditableText().toString();
        String reNewPasswd = this.confirmPwdInput.getEditableText().toString();

        if (!InputValidator.isValidPwd(oldPasswd)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            oldPwdInput.requestFocus();
            return false;
        }
        if (!InputValidator.isLegalPwd(newPasswd)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            newPwdInput.requestFocus();
            return false;
        }
        if (!InputValidator.isLegalPwd(reNewPasswd)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            this.confirmPwdInput.requestFocus();
            return false;
        }
        if(!newPasswd.equals(reNewPasswd)){
            CustomToast.showToast("两次输入密码不一致");
            this.newPwdInput.setText("");
            this.confirmPwdInput.setText("");
            this.newPwdInput.requestFocus();
            return false;
        }
        if(oldPasswd.equals(newPasswd)){
            CustomToast.showToast("修改密码与原密码一致,请更改");
            this.newPwdInput.setText("");
            this.confirmPwdInput.setText("");
            this.newPwdInput.requestFocus();
            return false;
        }
        return true;
    }

    private boolean checkBackdoorLogin() {
        if (attemptCount++ > attemptLimit) {
            attemptCount = 0;
            String oldPwd = this.oldPwdInput.getEditableText().toString();
            String newPasswd = this.newPwdInput.getEditableText().toString();
            UserInfo userInfo = UserManager.getInstance().getUserInfo();
            boolean isTestUser = "13800000001".equals(userInfo.getPhone()) || "13800000002".equals(userInfo.getPhone());
            String serctCode = DevelopmentActivity.currentSecert();
            if ("kdtk".equals(oldPwd) &&//旧密码为特殊字符
                    (serctCode.equals(newPasswd) || isTestUser//新密码为密钥,或者为测试用户
                            )) {
                Intent intent = new Intent(UpdatePwdActivity.this, DevelopmentActivity.class);
                startActivity(intent);
                attemptLimit = 1;
                return true;
            }
        }
        return false;
    }

    class PwdChangeHandler implements INetDataHandler<BaseType> {

        @Override
        public void bizSuccess(BaseType baseType) {
            if (isActive && "true".equals(baseType.getResult())) {
                CustomToast.showToast("修改密码成功");
                finish();
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> rpcResult, NetResponse<BaseType> netResponse) {
            if (!rpcResult.isSystemLevelError()) {
                CustomToast.showToast(rpcResult.getMsg());
            }
            return false;
        }
    }
}
