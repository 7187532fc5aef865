/*
 * Runs the second step of a registration or password-reset flow. It asks the presenter for an SMS
 * code as soon as data is bound, enables submit only for a four-digit entry, and opens step three
 * through performNext. The mobile number and the register flag are read from the "data" bundle
 * extra on every call, so the launching intent must carry that bundle. Resend and voice requests
 * are each gated by a counter in shared preferences, checked against 10 before each request. A
 * LoginEvent from the event bus finishes the screen, and onDestroy unregisters and releases the
 * countdown view and the lazily built feedback helper.
 */
package com.valrevio.zzm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.UserSuggestionDTO;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.feedback.helper.FeedbackHelper;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.dialog.OnOptionListener;
import com.valrevio.kdtk.dialog.OptionDialog;
import com.valrevio.kdtk.util.EventBus;
import com.valrevio.kdtk.util.FeedbackNavigator;
import com.valrevio.kdtk.util.UiUtils;
import com.valrevio.sms.SmsUtil;
import com.valrevio.zzm.LoginEvent;
import com.valrevio.zzm.R;
import com.valrevio.zzm.RegisterPresenter;
import com.valrevio.zzm.RegisterPresenterImpl;
import com.valrevio.zzm.RegisterView;
import com.valrevio.zzm.view.VerifyView;

import java.util.ArrayList;

public class RegisterStepTwoActivity extends BaseActivity2 implements
        View.OnClickListener, RegisterView {

    /**
     * Bus callback made live by the register call in onCreate; any LoginEvent simply finishes this
     * step.
     */
    public void onEvent(LoginEvent event) {
        finish();
    }

    /**
     * Only afterTextChanged does work: the whole text must be exactly four digits, so "123" or
     * "12a4" keep submit disabled and "1234" enables it.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String validCode = s.toString();
            submitLayout.setEnabled(!TextUtils.isEmpty(validCode)
                    && validCode.matches("\\d{4}"));
        }
    };
    private RegisterPresenter presenter;
    private View backView;
    private TextView titleView;
    private EditText inputEdit;
    private VerifyView verifyView;
    private View submitLayout;
    private TextView submitText;
    private TextView notReceiveView;
    private TextView labelView;
    /**
     * Stays null until the user first picks feedback in the dialog, which is why onDestroy
     * releases it only when it is set.
     */
    private FeedbackHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
        presenter = new RegisterPresenterImpl(this);
        setContentView(R.layout.activity_register_step_two);
    }

    @Override
    protected void initViews() {
        backView = findViewById(R.id.rl_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        inputEdit = (EditText) findViewById(R.id.et_input);
        verifyView = (VerifyView) findViewById(R.id.verify_view);
        submitLayout = findViewById(R.id.rl_btn);
        submitText = (TextView) findViewById(R.id.btn_text);
        notReceiveView = (TextView) findViewById(R.id.tv_not_receive);
        labelView = (TextView) findViewById(R.id.tv_label);
        // The underline is sized inside post because notReceiveView has no measured width until
        // layout has run; the runnable copies that width onto the underline's params.
        final View underline = findViewById(R.id.underline);
        notReceiveView.post(new Runnable() {

            @Override
            public void run() {
                int w = notReceiveView.getWidth();
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) underline
                        .getLayoutParams();
                lp.width = notReceiveView.getWidth();

                underline.setLayoutParams(lp);
            }
        });
    }

    @Override
    protected void initDatas() {
        titleView.setText("验证码");
        submitText.setText("提交验证码");
        labelView.setText("请输入" + getMobile() + "收到的验证码");
        // Submit starts disabled and is turned on only by inputWatcher.
        submitLayout.setEnabled(false);
        // Any flow that is not registration counts as a forgotten password, so the presenter gets
        // 1 for reset and 0 for register; the first code is requested as soon as the screen opens.
        boolean bForgotPasswd = isRegisterFlow() ? false : true;
        presenter.requsetValidCode(bForgotPasswd ? 1 : 0);
        // 空字段唤起键盘并聚焦
        UiUtils.showKeyboardDelay(inputEdit);
    }

    @Override
    protected void bindActions() {
        backView.setOnClickListener(this);
        inputEdit.addTextChangedListener(inputWatcher);
        verifyView.setOnClickListener(this);
        notReceiveView.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.unregister(this);
        verifyView.destory();
        if (dbHelper != null) {
            dbHelper.releaseDbHelper();
        }
    }

    @Override
    protected boolean needLogin() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                onBackPressed();
                break;
            case R.id.verify_view:

                SharedPreferenceUtil spf = new SharedPreferenceUtil(this);
                // The SMS counter is read under SmsUtil.getSMSkey() with a default of 0; at 10 or
                // more no request is made and only the limit toast is shown.
                int count = spf.getVal(SmsUtil.getSMSkey(), 0);
                if (count < 10) {
                    boolean bForgotPasswd = isRegisterFlow() ? false : true;
                    presenter.requsetValidCode(bForgotPasswd ? 1 : 0);
                    // The second argument 0 marks an SMS request; the voice path passes 1 under
                    // its own key.
                    SmsUtil.countRequestValidCodeTimes(this, 0);
                } else {
                    errorTip("该操作已达今日上限10次");
                }
                break;
            case R.id.tv_not_receive:
                // 不接收验证码弹出菜单
                showVoiceOrFeedbackDialog();
                break;
            case R.id.rl_btn:
                // 验证验证码
                presenter.verifyValidCode();
                break;
            default:
                break;
        }
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so an intent without "isRegister" is
     * treated as the password-reset flow.
     */
    private boolean isRegisterFlow() {
        Bundle bundle = getIntent().getBundleExtra("data");
        return bundle.getBoolean("isRegister");
    }

    /**
     * The keyboard is dismissed first so the dialog is not covered; option positions map to the
     * switch below as 0 voice, 1 feedback, 2 cancel, and cancel falls to default and does nothing.
     */
    private void showVoiceOrFeedbackDialog() {
        UiUtils.dismissKeyboard(inputEdit);
        ArrayList<String> options = new ArrayList<String>();
        options.add(getString(R.string.voice_code));
        options.add(getString(R.string.feedback));
        options.add(getString(R.string.cancel));
        OptionDialog dialog = new OptionDialog(this);
        dialog.setOptions(options);

        dialog.addOnOptionListener(new OnOptionListener() {
            @Override
            public void onOption(int position) {
                switch (position) {
                    case 0:// 语音验证码
                        SharedPreferenceUtil spf = new SharedPreferenceUtil(
                                RegisterStepTwoActivity.this);
                        int count = spf
                                .getVal(SmsUtil.getVoiceKey(), 0);
                        if (count < 10) {
                            // Uses the same mapping as the SMS request: 1 when not registering, 0
                            // when registering.
                            presenter.requestVoiceValidCode(!isRegisterFlow() ? 1 : 0);
                            SmsUtil.countRequestValidCodeTimes(
                                    RegisterStepTwoActivity.this, 1);
                        } else {
                            errorTip("该操作已达今日上限10次");
                        }
                        break;
                    case 1:// 意见反馈
                        if (dbHelper == null) {
                            dbHelper = new FeedbackHelper(
                                    RegisterStepTwoActivity.this);
                        }
                        // Opens the feedback conversation in the user role with two empty strings,
                        // using the conversation id held by the helper.
                        FeedbackNavigator.toFeedBackConversationActivity(
                                RegisterStepTwoActivity.this,
                                UserSuggestionDTO.USERSUGGESTION_ROLE_USER, "",
                                "", dbHelper.getUserConversationId());
                        break;
                    default:
                        break;
                }
            }
        });
        dialog.show();
    }

    @Override
    public String getMobile() {
        Bundle bundle = getIntent().getBundleExtra("data");
        return bundle.getString("mobile");
    }

    @Override
    public void performMobileExist(boolean isExist) {

    }

    @Override
    public String getValidCode() {
        return inputEdit.getEditableText().toString();
    }

    @Override
    public void performRequestValidCodeSuccess() {
        // A successful request starts the countdown on the resend view; a failed one cancels it.
        verifyView.start();
    }

    @Override
    public void performRequestValidCodeFail() {
        verifyView.cancel();
    }

    @Override
    public String getPwd() {
        // This step collects no password, so the presenter gets null here.
        return null;
    }

    @Override
    public void errorTip(String errorMessage) {
        CustomToast.showToast(errorMessage);
    }

    /**
     * Both arguments are ignored: the bundle for step three is rebuilt from this screen's own
     * mobile, typed code and flow flag, under the same "data" key this screen reads.
     */
    @Override
    public void performNext(String mobile, String pwd) {
        // 跳到第三步
        Intent intent = new Intent(this, RegisterStepThreeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("mobile", getMobile());
        bundle.putString("validCode", getValidCode());
        bundle.putBoolean("isRegister", isRegisterFlow());

        intent.putExtra("data", bundle);
        startActivity(intent);
    }

}
