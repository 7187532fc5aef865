package com.valrevio.qr;

import android.text.TextUtils;

import com.yt.ytdeep.client.dto.CrCodeDTO;

/**
 * A virtual classroom's code: its teacher, its introduction and the resources handed out in it.
 */
public class VirtualClassFragment extends QRBaseFragment {

    public void setQrCode(Integer errorCode, CrCodeDTO qrCode, boolean isReview) {
        bindQrCode(errorCode, qrCode, isReview);
    }

    @Override
    protected String getInfoText() {
        return qrCode == null || TextUtils.isEmpty(qrCode.getCreateUserName()) ? null
                : "老师：" + qrCode.getCreateUserName();
    }
}
