/*
 * Shows how-to text for applying for or adding a resource for a QR code, and offers a button that
 * performs the chosen action. The Intent action picks the label, which becomes the button text,
 * the title when no name is given, and part of the key for fetching the HTML text from
 * AppTextService into the WebView. The qrid, qrcode and qrname extras are kept for the click
 * handler, which opens ResourceApplyDialog or QRAddResourceActivity.
 */
package com.valrevio.qr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yt.ytdeep.client.dto.AppTextDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.kdtk.CommonActivity;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.ui.dialog.ResourceApplyDialog;

/**
 * 显示如何操作，资源申请或是资源添加
 */
@Deprecated
public class QRMenuDetailActivity extends CommonActivity {

    /**
     * Compared against the Intent action both when picking the label and when handling the click.
     */
    public static final String ACTION_RESOURCE_ADD = "com.valrevio.intent.action.RESOURCE_ADD";

    public static final String ACTION_RESOURCE_APPLY = "com.valrevio.intent.action.RESOURCE_APPLY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_activity_class_apply);
        // A missing "qrid" extra becomes 0.
        final Long qrid = getIntent().getLongExtra("qrid", 0);
        final String qrcode = getIntent().getStringExtra("qrcode");
        final String qrname = getIntent().getStringExtra("qrname");
        // An action that matches neither constant still shows the apply label, but its click does
        // nothing.
        String actionString = "申请资源";
        if (ACTION_RESOURCE_ADD.equals(getIntent().getAction())) {
            actionString = "添加资源";
        } else if (ACTION_RESOURCE_APPLY.equals(getIntent().getAction())) {
            actionString = "申请资源";
        }

        if (!TextUtils.isEmpty(qrname)) {
            setTitle(qrname);
        } else {
            setTitle(actionString);
        }
        TextView button = (TextView) findViewById(R.id.textView);
        button.setText(actionString);
        final WebView webView = (WebView) findViewById(R.id.webView);
        AppTextService appTextService = (AppTextService) BeanManager.getBean(AppTextService.class);
        // The query key is the app name followed by the label, for example the app name plus
        // "添加资源" for the add action.
        appTextService.query(getResources().getString(R.string.app_name) + actionString,
                new INetDataHandler<AppTextDTO>() {

                    @Override
                    public boolean bizFail(RPCResult<AppTextDTO> rpcResult,
                            NetResponse<AppTextDTO> response) {
                        // A business failure is sent to bizSuccess with null, which renders
                        // nothing, and returning true reports the failure as handled.
                        this.bizSuccess(null);
                        return true;
                    }

                    @Override
                    public void bizSuccess(AppTextDTO previous) {
                        // Null or empty content leaves the WebView blank.
                        if (previous != null && !TextUtils.isEmpty(previous.getContent())) {
                            webView.getSettings().setDefaultTextEncodingName("UTF-8");
                            // The charset is given as the encoding so that non-ASCII content
                            // renders; a base URL call keeps '#' and '%' in the text.
                            webView.loadDataWithBaseURL(null, previous.getContent(), "text/html", "UTF-8", null);
                        }
                    }
                });
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ACTION_RESOURCE_APPLY.equals(getIntent().getAction())) {
                    new ResourceApplyDialog(QRMenuDetailActivity.this, qrid, qrname).show();
                } else if (ACTION_RESOURCE_ADD.equals(getIntent().getAction())) {
                    QRAddResourceActivity.startActivity(QRMenuDetailActivity.this, qrid, qrcode,
                            qrname);
                    // Only the add branch closes this screen, while the apply dialog opens on top
                    // of it.
                    QRMenuDetailActivity.this.finish();
                }
            }
        });
    }
}
