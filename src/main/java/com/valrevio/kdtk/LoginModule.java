package com.valrevio.kdtk;

import android.app.Activity;
import android.view.LayoutInflater;

import com.ralriro.entity.BaseType;
import com.valrevio.base.AppConfig;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.event.NoteSyncEvent;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.settings.AppSettings;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.validation.InputValidator;
import com.valrevio.kdtk.view.LoginView;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.SendSmsDTO;

/**
 * Drives a LoginView: signs in by phone and password, or registers by phone, SMS code and
 * password and then signs in, and reports the outcome through LoginModuleCallback. The view is
 * inflated from login_view; its first child is the title row, which a dialog host may remove.
 */
public class LoginModule {

    /** Shown as a dialog over the screen that asked for a signed-in user. */
    public static final int MODE_DIALOG = 0;
    /** Shown because the session became invalid: the sign-in is forced. */
    public static final int MODE_FORCE = 1;

    /** Feedback types handed to onProblemClick, by the tab the user is on. */
    public static final int PROBLEM_TYPE_LOGIN = 1;
    public static final int PROBLEM_TYPE_REGISTER = 4;

    private final Activity activity;
    private final int mode;
    private final LoginView loginView;
    private LoginModuleCallback delegate;

    public LoginModule(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        this.loginView = (LoginView) LayoutInflater.from(activity).inflate(R.layout.login_view, null);
        // A dialog brings the keyboard up with the form; the model must be set before init.
        this.loginView.setLoginModel(new com.valrevio.kdtk.model.InputValidator(true));
        this.loginView.setDelegate(viewCallback);
        this.loginView.init();
    }

    public LoginView getLoginView() {
        return loginView;
    }

    public LoginModuleCallback getDelegate() {
        return delegate;
    }

    public void setDelegate(LoginModuleCallback delegate) {
        this.delegate = delegate;
    }

    public boolean isForceLogin() {
        return mode == MODE_FORCE;
    }

    private void submitLogin() {
        String mobile = loginView.getTextById(R.id.account_edit).trim();
        // In login mode the password row carries the securitycode_edit id.
        String pwd = loginView.getTextById(R.id.securitycode_edit);
        if (!InputValidator.isLegalMobile(mobile)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else if (!InputValidator.isValidPwd(pwd)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else {
            login(mobile, pwd);
        }
    }

    private void submitRegister() {
        final String mobile = loginView.getTextById(R.id.account_edit).trim();
        String validCode = loginView.getTextById(R.id.securitycode_edit).trim();
        final String pwd = loginView.getTextById(R.id.password_edit);
        if (!InputValidator.isLegalMobile(mobile)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else if (!InputValidator.isLegalValidCode(validCode)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else if (!InputValidator.isLegalPwd(pwd)) {
            CustomToast.showToast(InputValidator.getErrorTip(), 2000);
        } else {
            UserService service = BeanManager.getBean(UserService.class);
            loginView.showLoadTip("注册中...");
            service.register(mobile, validCode, pwd, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {

                @Override
                public void bizSuccess(BaseType t) {
                    // The new account signs in with what was just typed.
                    login(mobile, pwd);
                }

                @Override
                public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                    loginView.dismiss();
                    if (!result.isSystemLevelError()) {
                        CustomToast.showToast(result.getMsg());
                    }
                    return false;
                }
            }, BaseType.class));
        }
    }

    private void login(String mobile, String pwd) {
        UserService service = BeanManager.getBean(UserService.class);
        loginView.showLoadTip("登录中...");
        // Location is sent as null.
        service.login(mobile, pwd, null, null,
                new BaseNetCallBack<LoginDTO>(new LoginResultHandler(mobile), LoginDTO.class));
    }

    private void sendSms(SendSmsDTO dto) {
        SystemService service = BeanManager.getBean(SystemService.class);
        service.smssend(dto, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {

            @Override
            public void bizSuccess(BaseType t) {
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // The code was not sent, so it may be asked for again at once.
                loginView.cancleTimer();
                if (!result.isSystemLevelError()) {
                    CustomToast.showToast(result.getMsg());
                }
                return false;
            }
        }, BaseType.class));
    }

    private LoginView.LoginCallback viewCallback = new LoginView.LoginCallback() {

        @Override
        public void reqSmsSend(SendSmsDTO dto) {
            sendSms(dto);
        }

        @Override
        public void onSubmitClick(int curType) {
            if (curType == R.id.register_button) {
                submitRegister();
            } else {
                submitLogin();
            }
        }

        @Override
        public void onForgotClick() {
            if (delegate != null) {
                delegate.forgetPwd();
            }
        }

        @Override
        public void onProblemClick() {
            if (delegate != null) {
                delegate.onProblemClick(loginView.getCurType() == R.id.register_button
                        ? PROBLEM_TYPE_REGISTER : PROBLEM_TYPE_LOGIN);
            }
        }
    };

    class LoginResultHandler implements INetDataHandler<LoginDTO> {
        private final String mobile;

        LoginResultHandler(String mobile) {
            this.mobile = mobile;
        }

        @Override
        public void bizSuccess(LoginDTO login) {
            AppConfig config = BeanManager.getBean(AppConfig.class);
            config.setLogout(false);
            loginView.dismiss();
            // The previous user is logged out first so no earlier state carries over.
            UserManager.getInstance().logout();
            UserManager.getInstance().initUser(login);
            SharedPreferenceStoreManager share = AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
            share.putLastUserName(mobile);
            EventBus.postEvent(new NoteSyncEvent());
            UserManager.getInstance().userConfig();
            if (isForceLogin()) {
                AppSettings.getInstance().setSessionInvalid(false);
            }
            if (delegate != null) {
                delegate.loginSucc(isForceLogin());
            }
        }

        @Override
        public boolean bizFail(RPCResult<LoginDTO> result, NetResponse<LoginDTO> response) {
            loginView.dismiss();
            if (!result.isSystemLevelError()) {
                CustomToast.showToast(result.getMsg());
            }
            return false;
        }
    }

    /**
     * What the host screen does on the module's outcomes.
     */
    public interface LoginModuleCallback {

        /**
         * @param type PROBLEM_TYPE_LOGIN or PROBLEM_TYPE_REGISTER, the feedback type of the tab
         */
        void onProblemClick(int type);

        /**
         * @param isForceLogin the sign-in replaced an invalid session
         */
        void loginSucc(boolean isForceLogin);

        void forgetPwd();
    }
}
