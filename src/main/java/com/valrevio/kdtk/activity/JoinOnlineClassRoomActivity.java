/*
 * Runs a two-step flow for joining a classroom. Step one collects a classroom number and looks it
 * up through CrCodeService. A non-null result pushes step two, which collects a nickname and calls
 * joinClass. A "true" reply finishes the activity with RESULT_OK and the CrCodeDTO. Both fragments
 * report through the one inputListener, which keeps the step, inputText and crCode fields current
 * for submit. The title and right-button views are looked up in initViews before showStepOne uses
 * them.
 */
package com.valrevio.kdtk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.ralriro.entity.BaseType;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.CrCodeService;

/**
 * 加入线上课堂.
 *
 */
public class JoinOnlineClassRoomActivity extends BaseActivity3 implements View.OnClickListener {

    public interface InputListener {
        /**
         * @param isLegal true 表示输入校验合法; false 表示输入校验非法
         * @param inputText 输入的内容
         */
        public void validateInput(boolean isLegal, String inputText);

        public void onEditActionClick();
    }


    /**
     * Holds 1 while a classroom number is entered and 2 while a nickname is entered; submit treats
     * any value other than 1 as step two.
     */
    private int step;
    /**
     * Assigned only when step two is shown; read by joinClass, by the result intent and by the
     * success toast.
     */
    private CrCodeDTO crCode;
    /**
     * Last text reported by whichever fragment is showing; holds the number in step one and the
     * nickname in step two.
     */
    private String inputText;
    private TextView titleView;
    private TextView rightButton;
    private InputListener inputListener = new InputListener() {

        @Override
        public void validateInput(boolean isLegal, String inputText) {
            // The enabled flag doubles as the validation result that submit checks, and a disabled
            // button is greyed.
            int rightButtonColor = isLegal ? 0xFFFFFFFF : 0xFF666666;
            rightButton.setEnabled(isLegal);
            rightButton.setTextColor(rightButtonColor);
            JoinOnlineClassRoomActivity.this.inputText = inputText;
        }

        @Override
        public void onEditActionClick() {
            // The keyboard action goes through the same submit path as the right button, so the
            // same checks apply.
            submit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_online_classroom);
    }

    /**
     * The caller gets RESULT_OK with a "data" extra holding the joined CrCodeDTO.
     */
    public static void toActivity(Fragment fromFragment, int reqCode) {
        Intent intent = new Intent(fromFragment.getActivity(), JoinOnlineClassRoomActivity.class);
        fromFragment.startActivityForResult(intent, reqCode);
    }

    private void showStepOne() {
        setStepOneUi();
        StepOneFragment mStepOne = new StepOneFragment();
        mStepOne.setDelegate(inputListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Step one replaces the content without a back-stack entry, so pressing back on it leaves
        // the activity.
        transaction.replace(R.id.fl_content, mStepOne).commit();
    }

    private void showStepTwo(CrCodeDTO data) {
        crCode = data;
        setStepTwoUi();
        StepTwoFragment mStepTwo = new StepTwoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        mStepTwo.setArguments(bundle);
        mStepTwo.setDelegate(inputListener);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The back-stack entry lets back return to step one, and the "two" tag is what
        // onBackPressed looks for.
        transaction.addToBackStack(null);
        transaction.replace(R.id.fl_content, mStepTwo, "two").commit();
    }

    private void setStepOneUi() {
        titleView.setText("加入课堂");
        rightButton.setText("下一步");
        step = 1;
    }

    private void setStepTwoUi() {
        titleView.setText("加入课堂");
        rightButton.setText("加入");
        step = 2;
    }

    @Override
    protected void initViews() {
        rightButton = (TextView) findViewById(R.id.tv_right_button);
        titleView = (TextView) findViewById(R.id.tv_title);
        showStepOne();
    }

    @Override
    protected void onPostInit() {
        super.onPostInit();
    }

    @Override
    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Popping the fragment does not restore the title, button text or step, so they are reset
        // to step one before the pop.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("two");
        if (fragment != null) {
            setStepOneUi();
        }
        super.onBackPressed();
    }

    @Override
    protected void bindListeners() {
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        submit();
    }

    private void submit() {
        if (step == 1) {
            if (rightButton.isEnabled()) {
                // An enabled button is taken to mean inputText is numeric; Long.valueOf throws on
                // anything else.
                queryClassByCode(Long.valueOf(inputText));
            } else {
                CustomToast.showToast("请输入正确的课堂编号");
            }
        } else {
            if (rightButton.isEnabled()) {
                joinClass(crCode.getId(), inputText);
            } else {
                CustomToast.showToast("请输入昵称");
            }
        }
    }

    private void queryClassByCode(long code) {
        // Each handler hides the loading indicator through dismiss() and only continues when that
        // call returns true.
        showLoading();
        CrCodeService service = (CrCodeService) BeanManager.getBean(CrCodeService.class);
        service.queryById(code, new QueryClassHandler());
    }

    private void joinClass(long code, String nick) {
        showLoading();
        CrCodeService service = (CrCodeService) BeanManager.getBean(CrCodeService.class);
        service.joinClass(code, nick, new JoinClassHandler());
    }

    class JoinClassHandler implements INetDataHandler<BaseType> {

        @Override
        public void bizSuccess(BaseType object) {
            if (dismiss()) {
                // The result is compared as the string "true"; any other value leaves the activity
                // open with no message.
                if ("true".equals(object.getResult())) {
                    Intent data = new Intent();
                    data.putExtra("data", crCode);
                    setResult(RESULT_OK, data);
                    CustomToast.showToast("你已加入【" + crCode.getCrName() + "】", 3000);
                    finish();
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<BaseType> rpc, NetResponse<BaseType> netResponse) {
            if (dismiss()) {
                CustomToast.showToast(rpc.getMsg());
            }
            return false;
        }
    }

    class QueryClassHandler implements INetDataHandler<CrCodeDTO> {

        @Override
        public void bizSuccess(CrCodeDTO object) {
            if (dismiss()) {
                // A null body means no classroom has that number, and the entered text is echoed
                // in the toast.
                if (object == null) {
                    CustomToast.showToast("抱歉，【" + inputText + "】不存在");
                } else {
                    showStepTwo(object);
                }
            }
        }

        @Override
        public boolean bizFail(RPCResult<CrCodeDTO> result, NetResponse<CrCodeDTO> netResponse) {
            if (dismiss()) {
                CustomToast.showToast(result.getMsg());
            }
            return false;
        }
    }

}
