/*
 * Runs a phone-binding flow of up to four steps in one container, adding one BindPhoneFragment per
 * step. onCreate reads the starting step and type from the intent and shows the first fragment.
 * Each fragment calls back through the shared delegate, which either advances the step modulo 4,
 * jumps to a given step, or decides whether back closes the screen. addFragment stores the step
 * before shouldAddToBackStack reads it, and the back-stack decision depends on that value.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.base.tool.SharedPreferenceUtil;
import com.valrevio.kdtk.BaseActivity3;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.fragment.BindPhoneFragment;
import com.valrevio.sms.SmsUtil;

/**
 * 绑定手机号
 */
public class UserBindPhoneActivity extends BaseActivity3 {

    private BindPhoneFragment                 fragment;
    /**
     * Current step; the delegate keeps it within 0 to 3 by taking it modulo 4.
     */
    private int                               step      = 0;
    /**
     * Flow type from the intent, 0 by default; goArriveStepClick resets it to 0.
     */
    private int                               type      = 0;
    public static final int TYPE_BIND = 1;
    private boolean                           ready     = true;

    public boolean isRightToLeft() {
        return ready;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useBaseLayout=false;
        FrameLayout fl = new FrameLayout(this);
        // No layout is inflated, so this id is what addFragment uses as the fragment container.
        fl.setId(R.id.fl_container);
        setContentView(fl);
        type = getIntent().getIntExtra("type", 0);
        step = getIntent().getIntExtra("step", 0);

        addFragment(step, getIntent().getStringExtra("phone"), null);
    }

    @Override
    public void onBackPressed() {
        // onBackClick returns false only after it has finished the activity itself, so the default
        // handling, which pops the back stack, runs only while the current fragment is not
        // finishable.
        if (delegate.onBackClick()) {
            setResult(RESULT_OK);
            super.onBackPressed();
        }
    }

    public void addFragment(int step, String phone, String validCode) {
        this.step = step;
        fragment = BindPhoneFragment.newInstance(step, phone, validCode, type,
                getIntent().getExtras());
        fragment.setDelegate(delegate);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fl_container, fragment);

        // Only stacked steps get the slide animation and a back-stack entry that back can pop.
        if (shouldAddToBackStack()) {
            ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
            ft.addToBackStack(null);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * 首步以及绑定类型的第二步不压栈，其余步骤压栈
     */
    protected boolean shouldAddToBackStack() {
        // Example: step 1 with type TYPE_BIND, or step 0 with any type, returns false; step 2 or 3
        // returns true.
        boolean isChangePhone = 1 == step && TYPE_BIND == type;
        return isChangePhone || step == 0 ? false : true;
    }

    private boolean isFinishable() {
        return fragment != null && (fragment.getmType() == 0 || TYPE_BIND == fragment.getmType());
    }
    private BindPhoneFragment.BindPhoneDelegate delegate = new BindPhoneFragment.BindPhoneDelegate() {
        
        @Override
        public void onNextClick(int step , String phone) {
            onNextClick(step , phone , null);
        }
        
        @Override
        public void onNextClick(int step) {
            onNextClick(step , null);
        }

        @Override
        public void onNextClick(int step , String phone , String validCode) {
            ready = true;
            if (step == 0) {
                SharedPreferenceUtil sp = new SharedPreferenceUtil(UserBindPhoneActivity.this);
                // Type 3 bypasses the daily limit; for other types a stored count of 10 or more,
                // read with default 0, blocks the step with a toast.
                if (3 != type && sp.getVal(SmsUtil.getSMSkey(), 0) >= 10) {
                    CustomToast.showToast("该操作已达今日上限10次");
                } else {
                    // (step + 1) % 4 wraps step 3 back to 0; the request is counted through
                    // SmsUtil only when it is not blocked.
                    addFragment((step + 1) % 4 , phone , validCode);
                    SmsUtil.countRequestValidCodeTimes(UserBindPhoneActivity.this, 0);
                }
            }else{
                addFragment((step + 1) % 4, phone, validCode);
            }
        }

        @Override
        public void onCloseClick() {
            onBackPressed();
        }

        @Override
        public boolean onBackClick() {
            if (isFinishable()) {
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(0, R.anim.out_to_bottom);
                return false;
            }
            return true;
        }

        @Override
        public void goArriveStepClick(int step,String phone) {
            ready = true;
            UserBindPhoneActivity.this.step = step;
            // Clearing type means a later step 1 is no longer treated as the bind case by
            // shouldAddToBackStack.
            type = 0;
            addFragment(UserBindPhoneActivity.this.step % 4 , phone , null);
        }
    };
}
