package com.valrevio.qr;

import android.content.Intent;
import android.text.TextUtils;

import com.valrevio.base.beanmanager.BeanManager;
import com.yt.ytdeep.client.dto.CRCodeResult;
import com.yt.ytdeep.client.dto.CrCodeDTO;
import com.yt.ytdeep.client.dto.ResourceDTO;

import java.util.List;

/**
 * The resources of a plain code (a section of a book, a video, a document...), with the text the
 * code was opened with (qrDesc) above them. When every listed resource is a video, an audio or a
 * document that may be downloaded, the page's menu button becomes "下载" and opens the download
 * screen of that kind.
 */
public class QRResourceFragment extends QRBaseFragment {

    static final String VIDEO_DOWNLOAD = "com.valrevio.qr.QRVideoDownloadActivity";
    static final String AUDIO_DOWNLOAD = "com.valrevio.qr.QRAudioDownloadActivity";
    static final String DOC_DOWNLOAD = "com.valrevio.qr.QRDocDownloadActivity";

    private String qrDesc;

    public void setQrCode(String qrDesc, Integer errorCode, CrCodeDTO qrCode, boolean isReview) {
        this.qrDesc = qrDesc;
        bindQrCode(errorCode, qrCode, isReview);
    }

    @Override
    protected String getDescriptionText() {
        return !TextUtils.isEmpty(qrDesc) ? qrDesc : super.getDescriptionText();
    }

    /**
     * The download screen for the listed resources; null when they can't be downloaded together.
     */
    String getDownloadScreen() {
        List<ResourceDTO> listed = adapter == null ? null : adapter.getData();
        if (listed == null || listed.isEmpty()) {
            return null;
        }
        Integer type = null;
        for (ResourceDTO res : listed) {
            if (Boolean.FALSE.equals(res.getCanDown())) {
                return null;
            }
            if (type == null) {
                type = res.getType();
            } else if (!type.equals(res.getType())) {
                return null;
            }
        }
        if (ResourceDTO.RESOURCE_TYPE_VIDEO.equals(type)) {
            return VIDEO_DOWNLOAD;
        } else if (ResourceDTO.RESOURCE_TYPE_SOUND.equals(type)) {
            return AUDIO_DOWNLOAD;
        } else if (ResourceDTO.RESOURCE_TYPE_PDF.equals(type)) {
            return DOC_DOWNLOAD;
        }
        return null;
    }

    @Override
    protected void onRendered(boolean allowed) {
        MenuButtonController controller = getMenuButtonController();
        if (controller != null && allowed && getDownloadScreen() != null) {
            controller.changeMenuButton("下载", 0);
            controller.setMenuButtonVisible(true);
        }
    }

    @Override
    public boolean onMenuClicked() {
        String screen = CRCodeResult.CRCODE_AUTH_ERROR_CODE_SUCCESS.equals(errorCode) ? getDownloadScreen() : null;
        if (screen == null || getActivity() == null) {
            return false;
        }
        BeanManager.storeParamsToBeanManager(adapter.getData());
        Intent intent = new Intent();
        intent.setClassName(getActivity(), screen);
        startActivity(intent);
        return true;
    }
}
