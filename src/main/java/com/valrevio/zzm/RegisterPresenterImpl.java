/*
 * Turns each RegisterPresenter request into one asynchronous call. The mobile, code and password
 * are read from the view when the call is made, and the answer comes back through the view's
 * perform and errorTip methods. Both code requests share smsRequest and CodeSentHandler.
 * Registration and reset share DoneHandler, which differs between them only in its fail tip.
 * Services are looked up through BeanManager on each call, and every failure goes through
 * showFailure, so system-level errors never reach errorTip.
 */
package com.valrevio.zzm;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.yt.ytdeep.client.dto.SendSmsDTO;

/**
 * RegisterPresenter over the user service (account, code check, registration, reset) and the
 * system service (sending the codes).
 */
public class RegisterPresenterImpl implements RegisterPresenter {

    /**
     * Type of a code request for a password reset; anything else is a registration.
     */
    private static final int TYPE_RESET_PWD = 1;

    /**
     * The one screen that every callback below reports to.
     */
    private final RegisterView view;

    public RegisterPresenterImpl(RegisterView view) {
        this.view = view;
    }

    /**
     * Looked up on every request rather than kept in a field.
     */
    private UserService userService() {
        return BeanManager.getBean(UserService.class);
    }

    private SystemService systemService() {
        return BeanManager.getBean(SystemService.class);
    }

    /**
     * The server's message, unless the failure is one the app reports on its own.
     */
    private void showFailure(RPCResult<?> result) {
        // A null result shows no tip either.
        if (result != null && !result.isSystemLevelError()) {
            view.errorTip(result.getMsg());
        }
    }

    @Override
    public void verifyMobileExist() {
        userService().mobileExist(view.getMobile(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // Only a result equal to BaseType.BOOLEAN_TRUE counts as an existing account; a
                // null result or any other value reports false.
                view.performMobileExist(result != null && BaseType.BOOLEAN_TRUE.equals(result.getResult()));
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                showFailure(result);
                return false;
            }
        });
    }

    @Override
    public void requsetValidCode(int type) {
        // Both code requests wrap the same kind of handler in BaseNetCallBack with BaseType.class;
        // only the service method differs (SMS or voice).
        systemService().smssend(smsRequest(type), new BaseNetCallBack<BaseType>(new CodeSentHandler(), BaseType.class));
    }

    @Override
    public void requestVoiceValidCode(int type) {
        systemService().voicesend(smsRequest(type), new BaseNetCallBack<BaseType>(new CodeSentHandler(), BaseType.class));
    }

    private SendSmsDTO smsRequest(int type) {
        SendSmsDTO dto = new SendSmsDTO();
        dto.setMobile(view.getMobile());
        // Example: type 1 gives USE_TYPE_RESET_PWD; type 0, 2 or -1 gives USE_TYPE_REG.
        dto.setUseType(type == TYPE_RESET_PWD ? SendSmsDTO.USE_TYPE_RESET_PWD : SendSmsDTO.USE_TYPE_REG);
        return dto;
    }

    /**
     * A code request answers a token of the code sent; an empty answer means none was sent.
     */
    private class CodeSentHandler implements INetDataHandler<BaseType> {
        @Override
        public void bizSuccess(BaseType result) {
            // A null answer, a null token or a blank (whitespace-only) token counts as not sent:
            // the view gets the fail call plus a fixed tip.
            if (result == null || result.getResult() == null || result.getResult().trim().isEmpty()) {
                view.performRequestValidCodeFail();
                view.errorTip("发送验证码失败");
            } else {
                view.performRequestValidCodeSuccess();
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
            // The view always gets the fail call, even when showFailure stays silent for a
            // system-level error.
            view.performRequestValidCodeFail();
            showFailure(result);
            return false;
        }
    }

    @Override
    public void verifyValidCode() {
        // The mobile is read before the call, so the view moves on with the number that was
        // checked, even if the field changes while the answer is pending.
        final String mobile = view.getMobile();
        userService().verifyValidCode(mobile, view.getValidCode(), new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // Only the exact text "false" means a wrong code; a null result, an empty token or
                // any other value lets the step go on.
                if (result != null && "false".equals(result.getResult())) {
                    view.errorTip("验证码错误");
                } else {
                    // No password has been entered at this step, so none is passed on.
                    view.performNext(mobile, null);
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                showFailure(result);
                return false;
            }
        });
    }

    @Override
    public void perfromRegister() {
        // The mobile and password are captured now and given to performNext with the answer,
        // independent of later edits to the fields.
        final String mobile = view.getMobile();
        final String pwd = view.getPwd();
        userService().register(mobile, view.getValidCode(), pwd,
                new BaseNetCallBack<BaseType>(new DoneHandler(mobile, pwd, "注册失败"), BaseType.class));
    }

    @Override
    public void resetPwd() {
        final String mobile = view.getMobile();
        final String pwd = view.getPwd();
        userService().resetpwd(mobile, null, view.getValidCode(), pwd,
                new BaseNetCallBack<BaseType>(new DoneHandler(mobile, pwd, "密码找回失败"), BaseType.class));
    }

    /**
     * The answer of a registration or reset: "false" means it did not go through.
     */
    private class DoneHandler implements INetDataHandler<BaseType> {
        private final String mobile;
        private final String pwd;
        private final String failTip;

        DoneHandler(String mobile, String pwd, String failTip) {
            this.mobile = mobile;
            this.pwd = pwd;
            this.failTip = failTip;
        }

        @Override
        public void bizSuccess(BaseType result) {
            // As with the code check, only "false" fails; any other answer, null included, goes on
            // with the captured mobile and password.
            if (result != null && "false".equals(result.getResult())) {
                view.errorTip(failTip);
            } else {
                view.performNext(mobile, pwd);
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
            showFailure(result);
            return false;
        }
    }
}
