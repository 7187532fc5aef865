package com.valrevio.qr;

import android.text.TextUtils;

import com.yt.ytdeep.client.dto.CrCodeDTO;

/**
 * A virtual book's code: its author, its introduction and its resources.
 */
public class VirtualBookFragment extends QRBaseFragment {

    public void setQrCode(Integer errorCode, CrCodeDTO qrCode, boolean isReview) {
        bindQrCode(errorCode, qrCode, isReview);
    }

    @Override
    protected String getInfoText() {
        return qrCode == null || TextUtils.isEmpty(qrCode.getCreateUserName()) ? null
                : "作者：" + qrCode.getCreateUserName();
    }
}
