/*
 * Shows the login form, keeps its button enabled only while both fields hold text, and checks the
 * mobile number and then the password on a tap. Only when both pass does it show loading through
 * the delegate and send them to UserService.login. LoginHandler gets the server's answer. On
 * success it clears the logout flag, replaces the current UserManager session with the new user
 * and tells the delegate. On failure it hides the loading state and toasts any error that is not
 * system-level. The delegate is optional: each call on it is null-checked.
 */
package com.valrevio.zzm.fragment;

import android.text.TextUtils;
import android.view.View;

import com.valrevio.base.AppConfig;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.validation.InputValidator;
import com.valrevio.zzm.InputChangeListener;
import com.valrevio.zzm.R;
import com.valrevio.zzm.view.AccountItemView;
import com.valrevio.zzm.view.PasswordItemView;
import com.yt.ytdeep.client.dto.LoginDTO;

/**
 * The login tab of LoginFragment: mobile and password, checked by the app and then by the server.
 * A successful login signs the user in on this device and tells the delegate.
 */
public class LoginFormFragment extends BaseFragment implements View.OnClickListener {

    private AccountItemView accountView;
    private PasswordItemView passwordView;
    private View loginButton;
    private LoginFragment.LoginCallback delegate;

    public void setDelegate(LoginFragment.LoginCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_form;
    }

    @Override
    protected void initViews() {
        accountView = (AccountItemView) rootView.findViewById(R.id.account);
        passwordView = (PasswordItemView) rootView.findViewById(R.id.pwd);
        loginButton = rootView.findViewById(R.id.login);
        // Prefills the account with the phone UserManager already holds, if any.
        String phone = UserManager.getInstance().getPhone();
        if (!TextUtils.isEmpty(phone)) {
            accountView.setAccount(phone);
        }
    }

    @Override
    protected void bindActions() {
        loginButton.setOnClickListener(this);
        accountView.setOnInputChangeListener(inputChangeListener);
        passwordView.setOnInputChangeListener(inputChangeListener);
        // Runs the check once at once, so the button state matches a prefilled account and an
        // empty password before any typing.
        inputChangeListener.onInputChange();
    }

    /**
     * Reads loginButton and both item views, so it must only fire after initViews has found them.
     */
    private InputChangeListener inputChangeListener = new InputChangeListener() {
        @Override
        public void onInputChange() {
            loginButton.setEnabled(!TextUtils.isEmpty(accountView.getAccount())
                    && !TextUtils.isEmpty(passwordView.getPassword()));
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login) {
            login();
        }
    }

    private void login() {
        String account = accountView.getAccount();
        String pwd = passwordView.getPassword();
        // Only the first failing check is reported, with the tip InputValidator gives; the request
        // is sent only when both pass.
        if (!InputValidator.isLegalMobile(account)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else if (!InputValidator.isValidPwd(pwd)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else {
            if (delegate != null) {
                delegate.showLoading("登录中...");
            }
            UserService service = BeanManager.getBean(UserService.class);
            // LoginHandler gets the reply through BaseNetCallBack, which is given LoginDTO.class
            // as the type of the answer.
            service.login(account, pwd, null, null, new BaseNetCallBack<LoginDTO>(new LoginHandler(), LoginDTO.class));
        }
    }

    private class LoginHandler implements INetDataHandler<LoginDTO> {
        @Override
        public void bizSuccess(LoginDTO login) {
            AppConfig config = BeanManager.getBean(AppConfig.class);
            if (config != null) {
                config.setLogout(false);
            }
            // The old session is ended before the new user is set up, and userConfig runs only
            // after initUser has loaded the new login.
            UserManager.getInstance().logout();
            UserManager.getInstance().initUser(login);
            UserManager.getInstance().userConfig();
            if (delegate != null) {
                delegate.dismissLoading();
                delegate.onLoginSuc();
            }
        }

        @Override
        public boolean bizFail(RPCResult<LoginDTO> result, NetResponse<LoginDTO> response) {
            if (delegate != null) {
                delegate.dismissLoading();
            }
            // System-level errors get no toast here; for every failure the method returns false.
            if (!result.isSystemLevelError()) {
                CustomToast.showToast(result.getMsg());
            }
            return false;
        }
    }
}
