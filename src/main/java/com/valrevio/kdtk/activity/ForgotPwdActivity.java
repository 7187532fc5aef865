/*
 * Builds a password-reset form at runtime inside the layout's type_item_layout container: a
 * mobile-number field, a verification-code field with a send button, and a password field with a
 * show/hide eye toggle. The views get the fixed ids 1 to 5, and getTextById, getEditTextById and
 * onClick all find them by those ids. Tapping the send button checks the number, sends an SMS
 * request and starts a countdown, which SendSmsCallback cancels when sending fails. Submitting
 * checks all three fields in order and calls the user service; on success ResetPwdCallback saves
 * the number as the last user name and leaves the screen.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.ralriro.tool.StringUtil;
import com.yt.ytdeep.client.dto.SendSmsDTO;
import com.valrevio.base.application.AndroidBase;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.BaseNetCallBack;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.validation.InputValidator;
import com.valrevio.kdtk.sdk.service.SystemService;
import com.valrevio.kdtk.sdk.service.UserService;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.kdtk.util.DrawableUtil;
import com.valrevio.kdtk.util.SharedPreferenceStoreManager;
import com.valrevio.kdtk.util.SmsCountDownTimer;

public class ForgotPwdActivity extends BaseActivity2 implements View.OnClickListener{

    /**
     * Runs the countdown on the send-code button. It is created in initViews, started after each
     * SMS request, and cancelled by SendSmsCallback on a blank result or a failure.
     */
    private SmsCountDownTimer countDownTimer;

    /**
     * Counts taps on the send-code button, including taps rejected for a bad number. A value of 1
     * selects smssend, and any later value selects smssend1.
     */
    private int smsSendCount;

    /**
     * Padding in pixels for the eye icon, converted from 15dp. It must be set in initViews before
     * createPasswordItem reads it, or the icon gets zero padding.
     */
    private int eyePadding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout here; the input rows are built later, in initViews.
        setContentView(R.layout.forgot_view);
    }


    private LinearLayout getTypeLayout(){
        return (LinearLayout) findViewById(R.id.type_item_layout);
    }

    /**
     * Inflates one login_item row and adds it and a divider to the container. It returns the row's
     * field with id 1, which getTextById(1) reads as the mobile number. The length filter caps
     * input at 11 characters, and input type 2 is the numeric class, so a number keyboard is
     * shown.
     */
    private EditText addInputItem(int drawableRes){
        final LinearLayout typeLayout = getTypeLayout();

        final RelativeLayout each = (RelativeLayout) View.inflate(typeLayout.getContext(), R.layout.login_item, null);
        final EditText editText1 =  (EditText) each.findViewById(R.id.input_text);
        editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        DrawableUtil.setDrawables(editText1, drawableRes);
        typeLayout.addView(each);
        typeLayout.addView(createDividerLine());
        editText1.setId(1);
        editText1.setInputType(2);
        return editText1;
    }

    private View createDividerLine(){
        final View view = new View(this);
        // Width -1 is MATCH_PARENT and the height is 0.5dp in pixels, so each divider is a
        // hairline across the container, inset by 16dp margins on both sides.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtil.dp2px(getResources(),0.5f));
        int padding = DisplayUtil.dipToPixels(getResources(),16);
        params.setMargins(padding,0,padding,0);
        view.setLayoutParams(params);
        view.setBackgroundColor(0x36333333);
        return view;
    }
    /**添加验证码*/
    private EditText createValidateCodeItem(){
        // Builds the code row: a field with id 2, and a text button with id 4 inside the same row.
        // onClick routes id 4 to onClickGetValidateCode.
        final LinearLayout typeLayout = getTypeLayout();
        final RelativeLayout each = (RelativeLayout) View.inflate(getLayoutInflater().getContext(), R.layout.login_item, null);
        final EditText editText2 = (EditText) each.findViewById(R.id.input_text);
        DrawableUtil.setDrawables(editText2,- 1);
        editText2.setHint("\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801");
        editText2.setId(2);
        typeLayout.addView(each);
        typeLayout.addView(createDividerLine());
        editText2.setInputType(2);
        final TextView getValidCodeBtn = new TextView(this.getLayoutInflater().getContext());
        getValidCodeBtn.setOnClickListener(this);
        getValidCodeBtn.setBackgroundResource(R.drawable.selector_rect_round_blue_scan);
        final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(-2, -2);
        // Rule 11 is ALIGN_PARENT_RIGHT and rule 15 is CENTER_VERTICAL, which pins the button to
        // the row's right edge, centred vertically.
        params2.addRule(11, RelativeLayout.TRUE);
        params2.addRule(15);
        getValidCodeBtn.setId(4);
        getValidCodeBtn.setLayoutParams(params2);
        // px is one dp in whole pixels, so the padding is 8 and 5 of those units; at 2 pixels per
        // dp this gives 16 and 10 pixels.
        float px = DisplayUtil.dipToPixels(this.getResources(), 1.0f);
        getValidCodeBtn.setPadding(Math.round(8 * px), Math.round(5 * px), Math.round(8 * px), Math.round(5 * px));
        getValidCodeBtn.setText("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        getValidCodeBtn.setTextColor(0xff00a0e9);
        // Unit 0 is COMPLEX_UNIT_PX, which matches getDimension because it already returns pixels.
        getValidCodeBtn.setTextSize(0, getResources().getDimension(R.dimen.txt_xsmall));

        each.addView(getValidCodeBtn);

        // The field is 48dp tall and laid out left of the button, so typed text never runs under
        // the button. This rule works only because the button already has id 4.
        final RelativeLayout.LayoutParams editTextParams = new RelativeLayout.LayoutParams(-1, DisplayUtil.dipToPixels(getResources(), 48));
        editTextParams.addRule(RelativeLayout.LEFT_OF, getValidCodeBtn.getId());
        editTextParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editText2.setLayoutParams(editTextParams);

        return editText2;
    }

    /**添加输入密码*/
    private EditText createPasswordItem(){
        // Builds the password row: a field with id 3, masked by PasswordTransformationMethod, and
        // an eye image with id 5 whose tag holds 0 while the text is hidden and 1 while it is
        // shown. Input type 129 is text with the password variation, and IME option 6 is
        // actionDone, which fires the editor listener set in initViews.
        final LinearLayout typeLayout = getTypeLayout();

        final RelativeLayout each = (RelativeLayout) View.inflate(getLayoutInflater().getContext(), R.layout.login_item, null);
        final EditText editText3 = (EditText) each.findViewById(R.id.input_text);
        DrawableUtil.setDrawables(editText3, -1);
        editText3.setHint("\u8bf7\u8f93\u5165\u65b0\u5bc6\u7801\uff0c\u957f\u5ea6\u57286-18\u4f4d\u4e4b\u95f4");
        editText3.setSingleLine(true);
        editText3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        editText3.setId(3);
        editText3.setInputType(129);
        editText3.setImeOptions(6);
        typeLayout.addView(each);

        final ImageView eyeImage = new ImageView(this.getLayoutInflater().getContext());
        eyeImage.setTag(0);
        eyeImage.setOnClickListener(this);
        final RelativeLayout.LayoutParams eyeParams = new RelativeLayout.LayoutParams(-2, -2);
        eyeParams.addRule(11, RelativeLayout.TRUE);

        eyeImage.setImageResource(R.drawable.login_ic_noshow);
        eyeImage.setId(5);
        eyeImage.setLayoutParams(eyeParams);
        eyeImage.setPadding(eyePadding, eyePadding, eyePadding, eyePadding);
        each.addView(eyeImage);

        final RelativeLayout.LayoutParams editTextParams2 = new RelativeLayout.LayoutParams(-1, DisplayUtil.dipToPixels(getResources(), 48));
        editTextParams2.addRule(RelativeLayout.LEFT_OF, eyeImage.getId());
        editTextParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        editText3.setLayoutParams(editTextParams2);
        return editText3;
    }

    @Override
    protected void initViews() {
        eyePadding = DisplayUtil.dp2px(getResources(), 15f);

        getTypeLayout().setBackgroundDrawable(DrawableUtil.getDrawable(getResources(), 10,"#FFFFFF"));

        TextView title = (TextView)findViewById(R.id.title);
        title.setText("\u5fd8\u8bb0\u5bc6\u7801");

        // Rows are added top to bottom in this order: mobile, code, password. createPasswordItem
        // needs the eyePadding computed above.
        EditText editText1 = addInputItem(-1);
        SharedPreferenceStoreManager preferenceStoreManager =
                (SharedPreferenceStoreManager) AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);

        EditText editText2 = createValidateCodeItem();
        EditText editText3 = createPasswordItem();

        editText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Any editor action, such as the Done key, submits the form. Returning false
                // leaves the default key handling in place.
                resetPassword();
                return false;
            }
        });

        Button loginButton = (Button) findViewById(R.id.submit_button);
        loginButton.setOnClickListener(this);

        // The send button is found by its fixed id 4, so the timer can only be created after
        // createValidateCodeItem has added it.
        TextView getValidCodeBtn = (TextView)findViewById(4);
        getValidCodeBtn.setOnClickListener(this);
        this.countDownTimer = new SmsCountDownTimer(getValidCodeBtn, InputValidator.SMS_COUNTDOWN);

        // Prefills the field with the last saved user name and puts the cursor after it. Focus
        // then goes to the code field if that name is a legal mobile number, otherwise to the
        // mobile field so it can be corrected.
        editText1.setText(preferenceStoreManager.getLastUserName());
        Editable etext = editText1.getText();
        editText1.setSelection(etext.length());
        (InputValidator.isLegalMobile(preferenceStoreManager.getLastUserName())?editText2:editText1).requestFocus();
    }

    public EditText getEditTextById(int id){
        return  (EditText)findViewById(id);
    }

    /**
     * Flips between the two states using the Integer tag set in createPasswordItem. Tag 0 shows
     * plain text through HideReturnsTransformationMethod, and tag 1 returns to masking. The cursor
     * is then placed at the end of the text.
     */
    private void togglePasswordVisibility(ImageView image){
        EditText editText3 = getEditTextById(3);
        if (image.getTag().equals(0)){
            image.setTag(1);
            image.setImageResource(R.drawable.login_ic_show);
            editText3.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }else{
            image.setTag(0);
            image.setImageResource(R.drawable.login_ic_noshow);
            editText3.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        Editable etext = editText3.getText();
        editText3.setSelection(etext.length());
    }

    /**
     * Checks the mobile number, then the code, then the password, and shows only the first
     * failure, using the validator's error tip; a bad code also clears the code field. When all
     * three pass, it shows a loading message that ResetPwdCallback closes with hideLoading in both
     * outcomes.
     */
    private void resetPassword(){
        String userName = getTextById(1);
        String userValid = getTextById(2);
        String userPwd = getTextById(3);

        if(!InputValidator.isLegalMobile(userName)){
            CustomToast.showToast(getBaseContext(), InputValidator.getErrorTip(), 2000);
        } else if(!InputValidator.isLegalValidCode(userValid)){
            CustomToast.showToast(getBaseContext(), InputValidator.getErrorTip(), 2000);
            getEditTextById(2).setText("");
        } else if(!InputValidator.isLegalPwd(userPwd)){
            CustomToast.showToast(getBaseContext(), InputValidator.getErrorTip(), 2000);
        } else {
            showLoading("\u91cd\u7f6e\u5bc6\u7801\u4e2d..");

            UserService userService = (UserService) BeanManager.getBean(UserService.class);
            // The second argument is passed as null, and the reply is parsed as BaseType.
            userService.resetpwd(userName,null,userValid,userPwd,new BaseNetCallBack(new ResetPwdCallback(), BaseType.class));
        }
    }

    @Override
    public void onClick(View view) {
        // Routes clicks by id: the submit button from the layout, the eye image (5) and the
        // send-code button (4).
        if(view.getId() == R.id.submit_button){
            resetPassword();
        }else if(view.getId() == 5){
            togglePasswordVisibility((ImageView)view);
        }else if(view.getId() == 4){
            onClickGetValidateCode();
        }
    }

    /**
     * Returns the field's text as a String; an empty field gives an empty string, not null.
     */
    public String getTextById(int id){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getEditTextById(id).getText());
        return stringBuilder.toString();
    }
    /**
     * Counts the tap before checking the number. So a rejected tap followed by a valid one gives a
     * count of 2, and the first request actually sent goes through smssend1. The countdown starts
     * as soon as the request is sent, without waiting for the reply.
     */
    public void onClickGetValidateCode() {
       smsSendCount = smsSendCount+1;
        final String mobile = getTextById(1);
        if (!InputValidator.isLegalMobile(mobile)) {
            CustomToast.showToast(this.getBaseContext(), InputValidator.getErrorTip(), 2000);
        } else {
            final SendSmsDTO sendSmsDTO =  new SendSmsDTO();
            sendSmsDTO.setMobile(mobile);
            sendSmsDTO.setUseType(SendSmsDTO.USE_TYPE_RESET_PWD);
            final SystemService systemService = (SystemService) BeanManager.getBean(SystemService.class);
            if(smsSendCount == 1){
                systemService.smssend(sendSmsDTO, new BaseNetCallBack<com.ralriro.entity.BaseType>(new SendSmsCallback(), BaseType.class));
            }else{
                systemService.smssend1(sendSmsDTO, new BaseNetCallBack<com.ralriro.entity.BaseType>(new SendSmsCallback(), BaseType.class));
            }
            this.countDownTimer.start();
        }
    }


    /**
     * Handles the SMS reply. A blank result counts as a failed send: it cancels the countdown and
     * shows a failure toast. A non-blank result is stored through putYzm.
     */
    class SendSmsCallback implements INetDataHandler<BaseType >{

        @Override
        public void bizSuccess(BaseType  validCodes) {
            if(StringUtil.isBlank(validCodes.getResult())){
                countDownTimer.cancel();
                CustomToast.showToast(getBaseContext(), "\u53d1\u9001\u77ed\u4fe1\u5931\u8d25", 2000);
            }else{
                CustomToast.showToast(getBaseContext(), "\u53d1\u9001\u6210\u529f,\u8bf7\u67e5\u770b", 2000);
                SharedPreferenceStoreManager shared = (SharedPreferenceStoreManager)AndroidBase.getSignleBean(SharedPreferenceStoreManager.class);
                shared.putYzm(validCodes.getResult());
            }
        }

        @Override
        public boolean bizFail(RPCResult<com.ralriro.entity.BaseType> result,
                               NetResponse<com.ralriro.entity.BaseType> netBeans) {
            // System-level errors get no toast here; the countdown is cancelled either way.
            if(!result.isSystemLevelError()){
                CustomToast.showToast(getBaseContext(), result.getMsg(), 2000);
            }
            countDownTimer.cancel();
            return false;
        }
    }

    /**
     * A result of exactly "false" is a failure. Any other value, including null, counts as
     * success: it saves the mobile field as the last user name, which initViews prefills next
     * time, and returns to the previous screen.
     */
    class ResetPwdCallback implements INetDataHandler<BaseType>{

        @Override
        public void bizSuccess(BaseType b) {
            hideLoading();
            if ("false".equals(b.getResult())) {
                CustomToast.showToast(getBaseContext(), "\u5bc6\u7801\u627e\u56de\u5931\u8d25", 2000);
            }else{
                final SharedPreferenceStoreManager preferenceStoreManager = (SharedPreferenceStoreManager) BeanManager.getBean(SharedPreferenceStoreManager.class);
                String userName = getTextById(1);
                preferenceStoreManager.putLastUserName(userName);
                CustomToast.showToast(getBaseContext(), "\u606d\u559c\u60a8,\u5bc6\u7801\u627e\u56de\u6210\u529f", 2000);
                onBackPressed();
            }
        }

        @Override
        public boolean bizFail(RPCResult<com.ralriro.entity.BaseType> result,
                               NetResponse<com.ralriro.entity.BaseType> netBeans) {
            hideLoading();
            if(!result.isSystemLevelError()){
                CustomToast.showToast(result.getMsg());
            }
            return false;
        }

    }
}
