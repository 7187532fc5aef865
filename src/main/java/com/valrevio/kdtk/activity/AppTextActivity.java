/*
 * Shows a text fetched by the "code" extra in a WebView below a close-button header, with the
 * whole layout built in code. AppTextService returns HTML that is loaded directly into the
 * WebView. Links containing the QR marker go to the QR handler. A missing code ends the screen
 * with an error toast.
 */
package com.valrevio.kdtk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.yt.ytdeep.client.dto.AppTextDTO;
import com.valrevio.base.beanmanager.BeanManager;
import com.valrevio.base.net.INetDataHandler;
import com.valrevio.base.net.NetResponse;
import com.valrevio.base.sdk.RPCResult;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.BaseActivity2;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.sdk.service.AppTextService;
import com.valrevio.kdtk.util.DisplayUtil;
import com.valrevio.qr.QrCodeUtils;

public class AppTextActivity extends BaseActivity2{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final RelativeLayout v=new RelativeLayout(this);
        // fitsSystemWindows is applied only from KITKAT onward.
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.KITKAT)
            v.setFitsSystemWindows(true);
        final WebView webView=new WebView(this);
        int margin= DisplayUtil.dp2px(getResources(), 5);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The rule points at the header's bar_top, which is added after the WebView;
        // RelativeLayout resolves rules at layout time, so that order works.
        params.addRule(RelativeLayout.BELOW, R.id.bar_top);
        params.setMargins(margin,margin,margin,margin);
        webView.setLayoutParams(params);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean bool=false;
                // Returning true stops the WebView from loading the QR link itself; any other URL
                // returns false and loads normally.
                if(url.contains("qr.html?crcode=")){
                    QrCodeUtils.startResultActivityByQRCode(AppTextActivity.this,null,url,false,false,false);
                    bool=true;
                }

                return bool;
            }
        });
        v.addView(webView);
        // With a root given, View.inflate attaches the header to v and returns v, so topBar is the
        // RelativeLayout and the lookup searches the whole layout.
        final View topBar=View.inflate(this, R.layout.common_head1, v);
        final ImageView back=(ImageView)topBar.findViewById(R.id.img_back);
        back.setImageResource(R.drawable.ic_close);
        setContentView(v);
        setTitleText(getIntent().getStringExtra("title"));
        String code=getIntent().getStringExtra("code");
        if(!TextUtils.isEmpty(code)){
            final AppTextService service= BeanManager.getBean(AppTextService.class);
            service.query(code,new INetDataHandler<AppTextDTO>(){
                @Override
                public void bizSuccess(AppTextDTO result) {
                    if(result!=null&&!TextUtils.isEmpty(result.getContent())){
                        webView.getSettings().setDefaultTextEncodingName("UTF-8");
                        // The HTML is loaded with a null base URL and UTF-8 encoding.
                        webView.loadDataWithBaseURL(null, result.getContent(), "text/html", "UTF-8", null);
                    }

                }

                @Override
                public boolean bizFail(RPCResult<AppTextDTO> rpcResult, NetResponse<AppTextDTO> netResponse) {
                    // Passing null does nothing, so the page stays blank on failure.
                    bizSuccess(null);
                    return true;
                }
            });
        }else{
            CustomToast.showToast("参数错误");
            // Ends the screen without loading anything when no code was passed.
            finish();
        }



    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation runs on every finish, including the early one when the code is
        // missing.
        overridePendingTransition(R.anim.no_change,R.anim.out_to_bottom);
    }

    @Override
    protected boolean isTopBarEnabled() {
        return false;
    }
}
