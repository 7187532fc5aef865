/*
 * Renders one step of the binding flow from its arguments and turns the button press into that
 * step's check. onCreate reads step, type, phone and code; initViews and next() test the same
 * cases in the same order, so the password step of a change is caught before the plain code step
 * and the third-party password before the plain confirmation. Each server check goes through
 * Answer, which runs one of two Runnables on a true or false answer. The passing Runnable reports
 * to the delegate, which moves on with the phone and code gathered so far. Without a delegate set,
 * passing checks and the close icon do nothing.
 */
package com.valrevio.kdtk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.SmsCountDownTimer;
import com.valrevio.kdtk.validation.InputValidator;
import com.yt.ytdeep.client.dto.LoginDTO;
import com.yt.ytdeep.client.dto.SendSmsDTO;

/**
 * One step of binding a mobile to the signed-in account (UserBindPhoneActivity shows the steps one
 * over the other):
 * <ol start="0">
 * <li>the new mobile, which no other account may have;</li>
 * <li>the code sent to it by SMS (asked for when the step opens); when the account changes its
 * mobile (type TYPE_CHANGE), this step first asks for the account's password and then starts
 * over at step 0 as a plain binding;</li>
 * <li>for an account signed in through a third party (type TYPE_THIRD), a password to sign in with
 * the mobile, which binds it; otherwise the confirmation of the change;</li>
 * <li>done: the mobile is the account's; the screen closes.</li>
 * </ol>
 * The delegate moves on to the next step and handles closing.
 */
public class BindPhoneFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Step numbers are shared with the delegate's onNextClick and goArriveStepClick calls; any
     * number other than 0 to 2 renders and acts as STEP_DONE.
     */
    public static final int STEP_PHONE = 0;
    public static final int STEP_CODE = 1;
    public static final int STEP_CONFIRM = 2;
    public static final int STEP_DONE = 3;

    /**
     * Changing the mobile of an account that has one (step 1 asks for the password).
     */
    public static final int TYPE_CHANGE = 1;
    /**
     * Binding a mobile to an account signed in through QQ, WeChat or Weibo, which has no password.
     */
    public static final int TYPE_THIRD = 2;

    /**
     * Argument keys read back in onCreate; newInstance writes them after copying the extras, so
     * they win over extras with the same names.
     */
    private static final String ARG_STEP = "step";
    private static final String ARG_PHONE = "phone";
    private static final String ARG_VALID_CODE = "validCode";
    private static final String ARG_TYPE = "type";

    /**
     * What UserBindPhoneActivity does for the steps.
     */
    public interface BindPhoneDelegate {
        /**
         * The three overloads carry what the finished step gathered: nothing, the phone (after
         * step 0), or the phone and the code (after step 1 and after binding).
         */
        void onNextClick(int step);

        void onNextClick(int step, String phone);

        void onNextClick(int step, String phone, String validCode);

        void onCloseClick();

        /**
         * Back was pressed; false when the delegate has closed the screen itself.
         */
        boolean onBackClick();

        /**
         * Goes to the step as a plain binding (the type no longer applies).
         */
        void goArriveStepClick(int step, String phone);
    }

    /**
     * Fixed for the fragment's life by onCreate; mPhone and mValidCode are those gathered by
     * earlier steps and may be null, as after the password check restarts at step 0 with no phone.
     */
    private int mStep;
    private int mType;
    private String mPhone;
    private String mValidCode;
    private BindPhoneDelegate delegate;

    private TextView titleView;
    private TextView tipView;
    private EditText inputEdit;
    private TextView codeButton;
    private Button nextButton;
    /**
     * Only made for a code step (step 1 outside the password check), so it is null in every other
     * step and each use checks for null.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * extras: further arguments of the screen, kept with the step's own.
     */
    public static BindPhoneFragment newInstance(int step, String phone, String validCode, int type, Bundle extras) {
        // Copying the extras keeps the caller's Bundle unchanged while this fragment's arguments
        // gain the step keys.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putInt(ARG_STEP, step);
        args.putString(ARG_PHONE, phone);
        args.putString(ARG_VALID_CODE, validCode);
        args.putInt(ARG_TYPE, type);
        BindPhoneFragment fragment = new BindPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setDelegate(BindPhoneDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * The kind of binding this step belongs to (0, TYPE_CHANGE, TYPE_THIRD).
     */
    public int getmType() {
        return mType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fragment starts at step 0 of a plain binding with no phone or
        // code.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mStep = args.getInt(ARG_STEP, STEP_PHONE);
        mType = args.getInt(ARG_TYPE, 0);
        mPhone = args.getString(ARG_PHONE);
        mValidCode = args.getString(ARG_VALID_CODE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bind_phone;
    }

    /**
     * Step 1 of TYPE_CHANGE asks for the password, not a code; for example step 1 with type 1
     * gives true, while step 1 with type 2 gives false and goes on to the code screen.
     */
    private boolean isPasswordCheck() {
        return mStep == STEP_CODE && mType == TYPE_CHANGE;
    }

    @Override
    protected void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        inputEdit = (EditText) rootView.findViewById(R.id.et_input);
        codeButton = (TextView) rootView.findViewById(R.id.tv_get_code);
        nextButton = (Button) rootView.findViewById(R.id.btn_next);
        // Resets both views, since only the code step shows the resend button and only some steps
        // hide the input.
        codeButton.setVisibility(View.GONE);
        inputEdit.setVisibility(View.VISIBLE);

        if (isPasswordCheck()) {
            titleView.setText("更换手机号");
            tipView.setText("请输入当前账号的登录密码");
            inputEdit.setHint("登录密码");
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            nextButton.setText("下一步");
        } else if (mStep == STEP_PHONE) {
            titleView.setText("绑定手机号");
            tipView.setText("绑定后可以用手机号登录");
            inputEdit.setHint("手机号");
            inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
            // Refills the phone when step 0 is rebuilt with one.
            if (!TextUtils.isEmpty(mPhone)) {
                inputEdit.setText(mPhone);
            }
            nextButton.setText("获取验证码");
        } else if (mStep == STEP_CODE) {
            titleView.setText("输入验证码");
            tipView.setText("请输入" + mPhone + "收到的验证码");
            inputEdit.setHint("验证码");
            inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
            codeButton.setVisibility(View.VISIBLE);
            codeButton.setText("重新获取");
            // The timer drives codeButton; it is started by requestCode and cancelled on a failed
            // send or when the view is destroyed.
            countDownTimer = new SmsCountDownTimer(codeButton, InputValidator.SMS_COUNTDOWN);
            nextButton.setText("下一步");
        } else if (mStep == STEP_CONFIRM && mType == TYPE_THIRD) {
            titleView.setText("设置密码");
            tipView.setText("设置密码后可以用" + mPhone + "登录");
            inputEdit.setHint("6-18位字母或数字");
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            nextButton.setText("完成");
        } else if (mStep == STEP_CONFIRM) {
            titleView.setText("更换手机号");
            tipView.setText("账号的手机号将换成" + mPhone);
            inputEdit.setVisibility(View.GONE);
            nextButton.setText("确认更换");
        } else {
            titleView.setText("绑定成功");
            tipView.setText("手机号" + mPhone + "已绑定到当前账号");
            inputEdit.setVisibility(View.GONE);
            nextButton.setText("完成");
        }
    }

    @Override
    protected void bindActions() {
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        codeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // initData runs after initViews (onActivityCreated follows onCreateView), so the timer
        // exists when the first code is asked for on entering the code step.
        if (mStep == STEP_CODE && !isPasswordCheck()) {
            requestCode();
        }
    }

    @Override
    public void onDestroyView() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // The close icon, resend button and next button share this listener and are told apart by
        // id.
        int id = v.getId();
        if (id == R.id.iv_close) {
            if (delegate != null) {
                delegate.onCloseClick();
            }
        } else if (id == R.id.tv_get_code) {
            requestCode();
        } else if (id == R.id.btn_next) {
            next();
        }
    }

    private String input() {
        return inputEdit.getText().toString().trim();
    }

    private void next() {
        if (isPasswordCheck()) {
            checkPassword(input());
        } else if (mStep == STEP_PHONE) {
            checkPhone(input());
        } else if (mStep == STEP_CODE) {
            checkCode(input());
        } else if (mStep == STEP_CONFIRM && mType == TYPE_THIRD) {
            bindWithPassword(input());
        } else if (mStep == STEP_CONFIRM) {
            changeMobile();
        } else {
            // The done step finishes the activity itself with RESULT_OK instead of going through
            // the delegate.
            Activity activity = getActivity();
            if (activity != null) {
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        }
    }

    private UserService userService() {
        return BeanManager.getBean(UserService.class);
    }

    /**
     * A local format check comes first and only a valid password is sent. A true answer restarts
     * at step 0 with no phone and, through goArriveStepClick, as a plain binding; false shows a
     * wrong-password toast.
     */
    private void checkPassword(String pwd) {
        if (!InputValidator.isValidPwd(pwd)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            return;
        }
        userService().checkPwd(pwd, new Answer(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.goArriveStepClick(STEP_PHONE, null);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast("密码错误");
            }
        }));
    }

    /**
     * Here the true answer means the mobile already belongs to an account, so the step stays with
     * a toast; false passes the phone to the delegate, which opens the code step.
     */
    private void checkPhone(final String phone) {
        if (!InputValidator.isLegalMobile(phone)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            return;
        }
        userService().mobileExist(phone, new Answer(new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast("该手机号已被其他账号绑定");
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onNextClick(STEP_PHONE, phone);
                }
            }
        }));
    }

    /**
     * Always sends to mPhone, the phone from the arguments, not the input box. The countdown
     * starts before the request so the resend button is busy at once; codeFailed cancels it when
     * the send fails.
     */
    private void requestCode() {
        SendSmsDTO sms = new SendSmsDTO();
        sms.setMobile(mPhone);
        sms.setUseType(SendSmsDTO.USE_TYPE_REG);
        SystemService systemService = BeanManager.getBean(SystemService.class);
        if (countDownTimer != null) {
            countDownTimer.start();
        }
        systemService.smssend(sms, new BaseNetCallBack<BaseType>(new INetDataHandler<BaseType>() {
            @Override
            public void bizSuccess(BaseType result) {
                // A success answer with no result text is still treated as a failed send.
                if (result == null || TextUtils.isEmpty(result.getResult())) {
                    codeFailed("发送验证码失败");
                }
            }

            @Override
            public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
                // System-level errors cancel the countdown without a toast; other errors show the
                // server's message.
                codeFailed(result.isSystemLevelError() ? null : result.getMsg());
                return false;
            }
        }, BaseType.class));
    }

    /**
     * A null tip only cancels the countdown.
     */
    private void codeFailed(String tip) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (tip != null) {
            CustomToast.showToast(tip);
        }
    }

    /**
     * On a true answer the code goes to the delegate with the phone, becoming mValidCode of the
     * following step.
     */
    private void checkCode(final String code) {
        if (!InputValidator.isLegalValidCode(code)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            return;
        }
        userService().checkVal(mPhone, code, new Answer(new Runnable() {
            @Override
            public void run() {
                if (delegate != null) {
                    delegate.onNextClick(STEP_CODE, mPhone, code);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast("验证码错误");
            }
        }));
    }

    /**
     * Binds with the phone and code from earlier steps and the password typed here; success runs
     * bound().
     */
    private void bindWithPassword(String pwd) {
        if (!InputValidator.isLegalPwd(pwd)) {
            CustomToast.showToast(InputValidator.getErrorTip());
            return;
        }
        userService().bindMobile(mPhone, mValidCode, pwd, new Answer(new Runnable() {
            @Override
            public void run() {
                bound();
            }
        }, new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast("绑定失败");
            }
        }));
    }

    /**
     * Takes no input: the phone and code were checked in the earlier steps.
     */
    private void changeMobile() {
        userService().changeMobile(mPhone, mValidCode, new Answer(new Runnable() {
            @Override
            public void run() {
                bound();
            }
        }, new Runnable() {
            @Override
            public void run() {
                CustomToast.showToast("更换失败");
            }
        }));
    }

    /**
     * The mobile is the account's now: the signed-in user gets it too.
     */
    private void bound() {
        // Keeps the signed-in user in step with the server: the cached login gets the new phone
        // and is initialised again; with no login only the delegate is told.
        LoginDTO login = UserManager.getInstance().getLoginDTO();
        if (login != null) {
            login.setPhone(mPhone);
            UserManager.getInstance().initUser(login);
        }
        if (delegate != null) {
            // Reports step 2 finished so the delegate can show the done step.
            delegate.onNextClick(STEP_CONFIRM, mPhone, mValidCode);
        }
    }

    /**
     * An answer "true" or "false" of the user service; a failed request shows the server's
     * message. (The answer's type is read from this class's own interface, so it is used as it
     * is, not subclassed.)
     */
    private static class Answer implements INetDataHandler<BaseType> {
        /**
         * Exactly one of the two runs, and only on a success answer.
         */
        private final Runnable onTrue;
        private final Runnable onFalse;

        Answer(Runnable onTrue, Runnable onFalse) {
            this.onTrue = onTrue;
            this.onFalse = onFalse;
        }

        @Override
        public void bizSuccess(BaseType result) {
            // Only a result equal to BaseType.BOOLEAN_TRUE counts as true; a null result or any
            // other text runs onFalse, so an unclear answer takes the false path.
            if (result != null && BaseType.BOOLEAN_TRUE.equals(result.getResult())) {
                onTrue.run();
            } else {
                onFalse.run();
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> result, NetResponse<BaseType> response) {
            // A failed request runs neither Runnable, so the step neither advances nor shows its
            // own false-answer toast; system-level errors show nothing at all.
            if (!result.isSystemLevelError()) {
                CustomToast.showToast(result.getMsg());
            }
            return false;
        }
    }
}
