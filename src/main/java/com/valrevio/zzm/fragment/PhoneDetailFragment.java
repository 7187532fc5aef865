package com.valrevio.zzm.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrevio.kdtk.user.UserManager;
import com.valrevio.zzm.R;

/**
 * The phone number the signed-in user's account is bound to, with the way to bind another one.
 * The host decides what closing and the button do.
 */
public class PhoneDetailFragment extends BaseFragment implements View.OnClickListener {

    public interface PhoneDetailDelegate {
        void onCloseClick();

        void onButtonClick();
    }

    private PhoneDetailDelegate delegate;
    private TextView phoneText;

    public void setDelegate(PhoneDetailDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_phone_detail;
    }

    @Override
    protected void initView() {
        phoneText = (TextView) rootView.findViewById(R.id.tv_phone);
    }

    @Override
    protected void bindActions() {
        rootView.findViewById(R.id.btn_close).setOnClickListener(this);
        rootView.findViewById(R.id.btn_change_phone).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The number may just have been changed on the binding screen.
        renderPhone();
    }

    private void renderPhone() {
        String phone = UserManager.getInstance().getPhone();
        phoneText.setText(TextUtils.isEmpty(phone) ? "未绑定手机号" : "当前绑定手机号：" + maskPhone(phone));
    }

    /**
     * 13812345678 shows as 138****5678; a number of other length is shown as it is.
     */
    static String maskPhone(String phone) {
        if (phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    @Override
    public void onClick(View v) {
        if (delegate == null) {
            return;
        }
        if (v.getId() == R.id.btn_close) {
            delegate.onCloseClick();
        } else if (v.getId() == R.id.btn_change_phone) {
            delegate.onButtonClick();
        }
    }
}
