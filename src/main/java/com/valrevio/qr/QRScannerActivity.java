/*
 * Camera scanner screen that passes each scanned code on. In raw mode it puts the text into the
 * activity result; otherwise it opens the result page through QrCodeUtils. Before opening, a code
 * accepted by isValnevelQRCode that carries an unexpired preview time first switches the app to a
 * configured preview host. A RescanEvent on the event bus, or a failed result lookup, restarts
 * scanning.
 */
package com.valrevio.qr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.yt.ytdeep.client.dto.UserConfigDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.sdk.RPCEngine;
import com.valrevio.kdtk.MainApplication;
import com.valrevio.kdtk.event.RescanEvent;
import com.valrevio.kdtk.qrcode.BaseScannerActivity;
import com.valrevio.kdtk.util.EventBusUtil;

public class QRScannerActivity extends BaseScannerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so events stop once the screen is gone.
        EventBusUtil.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtil.unregister(this);
    }

    public void onEvent(RescanEvent event) {
        restartScan();
    }

    @Override
    protected boolean onCodeDetected(String result) {
        processScanResult(result);
        return true;
    }

    @Override
    protected boolean onCodeScanned(String qrcode) {
        // Raw mode returns the text under "result" with RESULT_OK instead of opening a page.
        if (getIntent().getBooleanExtra("rawmode", false)) {
            Intent intent = new Intent();
            intent.putExtra("result", qrcode);
            setResult(RESULT_OK, intent);
        } else if (QrCodeUtils.isValnevelQRCode(qrcode)) {

            // Only the host changes here; the result page opens in both branches.
            if (isPreviewValid(qrcode)) {
                switchPreviewHost();
            }

            openResultPage(qrcode);
        } else {
            openResultPage(qrcode);
        }

        return true;
    }

    private void openResultPage(String qrcode) {
        QrCodeUtils.startResultActivityByQRCode(this, null, qrcode, false,
                false, true, new QRResultCallback() {

                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFail() {
                        // A failed lookup lets the user scan again without leaving the screen.
                        QRScannerActivity.this.restartScan();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles only the results the permission check does not accept.
        if (!QrCodeUtils.checkPermissionResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 如果二维码带有预览的有效期参数 则根据有效期参数判断当前是否仍在有效期内
     */
    private boolean isPreviewValid(String qrcode) {
        // Reads "_bl_preview_vt" as epoch milliseconds, and an expiry equal to now still counts.
        // With now at 5000 and a value of 6000, the difference is 1000, so the result is true. A
        // missing, empty or non-numeric value gives false.
        if (!TextUtils.isEmpty(qrcode)) {
            Uri uri = Uri.parse(qrcode);
            String validTimeStr = uri.getQueryParameter("_bl_preview_vt");
            if (!TextUtils.isEmpty(validTimeStr)) {
                try {
                    Long time = Long.valueOf(validTimeStr);
                    Long cha = time - System.currentTimeMillis();
                    if (cha >= 0) {
                        return true;
                    }
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 配置了预览服务器且与当前host不同时，切换到预览服务器的host下面
     */
    private void switchPreviewHost() {
        // Nothing changes when there is no config, no preview server is set, or the engine already
        // uses that host.
        RPCEngine rpcEngine = (RPCEngine) BeanManager.getBean(RPCEngine.class);
        UserConfigDTO config = (UserConfigDTO) BeanManager.getBean(UserConfigDTO.class);
        if (config != null && !TextUtils.isEmpty(config.getPreViewServer())) {
            String newHost = config.getPreViewServer();
            if (!rpcEngine.getConfig().getHost().equals(newHost)) {
                final MainApplication app = (MainApplication) MainApplication.getInstance();
                app.changeHost(newHost);
            }
        }
    }

}
