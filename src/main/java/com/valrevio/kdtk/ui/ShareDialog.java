package com.valrevio.kdtk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.activity.share.ShareBaseActivity;
import com.valrevio.kdtk.util.AppPaths;

import java.util.ArrayList;

/**
 * The share panel: a title and one button per platform, at the bottom of the screen. The screen
 * says what to share to a platform in getSocialShareMedia (the platform codes below; null shares
 * nothing), and the pick hands it to that platform's SDK: QQ and its Qzone through the QQ SDK,
 * whose listener reports the outcome here, the weibo through the Weibo SDK, whose answer comes
 * back to the weibo's share screen (WBShareActivity). The app carries no WeChat SDK, so WeChat
 * (100, 200) is not offered.
 */
public abstract class ShareDialog extends Dialog {

    public static final int PLATFORM_QQ = 300;
    public static final int PLATFORM_QZONE = 400;
    public static final int PLATFORM_WEIBO = 600;

    private static final int[] PLATFORMS = {PLATFORM_QQ, PLATFORM_QZONE, PLATFORM_WEIBO};

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    private final Activity activity;
    private final TextView titleView;
    private final LinearLayout buttons;

    public ShareDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        root.setPadding(pad, pad, pad, pad);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, pad);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(activity);
        cancel.setText(R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        cancel.setPadding(0, dp(8), 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        refreshUI();
    }

    /**
     * What to share to platform (PLATFORM_QQ, PLATFORM_QZONE or PLATFORM_WEIBO); null shares
     * nothing. Asked at each pick, so it follows what the screen shows then.
     */
    public abstract ShareMedia getSocialShareMedia(int platform);

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Lays the platform buttons out afresh (the players call it before each show).
     */
    public void refreshUI() {
        buttons.removeAllViews();
        for (final int platform : PLATFORMS) {
            TextView button = new TextView(activity);
            button.setText(platformName(platform));
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, dp(8), 0, dp(8));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    share(platform);
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void share(int platform) {
        ShareMedia media = getSocialShareMedia(platform);
        if (media == null) {
            return;
        }
        switch (platform) {
            case PLATFORM_QQ:
                shareToQQ(media, false);
                break;
            case PLATFORM_QZONE:
                shareToQQ(media, true);
                break;
            case PLATFORM_WEIBO:
                shareToWeibo(media);
                break;
            default:
                break;
        }
    }

    private void shareToQQ(ShareMedia media, boolean qzone) {
        // QQ's share card needs a title: the description stands in for a missing one.
        String title = !TextUtils.isEmpty(media.getTitle()) ? media.getTitle() : media.getContent();
        Bundle params = new Bundle();
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
        if (qzone) {
            params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, media.getContent());
            params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, media.getTargetUrl());
            ArrayList<String> pictures = new ArrayList<String>();
            if (!TextUtils.isEmpty(media.getPicture())) {
                pictures.add(media.getPicture());
            }
            params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, pictures);
            tencent.shareToQzone(activity, params, qqListener);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, media.getContent());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, media.getTargetUrl());
            if (!TextUtils.isEmpty(media.getPicture())) {
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, media.getPicture());
            }
            tencent.shareToQQ(activity, params, qqListener);
        }
    }

    /**
     * The weibo takes the share as text; its answer goes to the weibo's share screen, so only a
     * share that could not be handed on is reported here.
     */
    private void shareToWeibo(ShareMedia media) {
        IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(activity, WEIBO_APP_KEY);
        api.registerApp();
        TextObject text = new TextObject();
        text.text = media.toPlainText(true);
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = text;
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = message;
        if (!api.sendRequest(activity, request)) {
            CustomToast.showToast(R.string.share_failed);
        }
    }

    /**
     * QQ's answer: a share that went out earns share points where those are on (as the weibo's
     * share screen does), a failed one is told, a cancelled one passes quietly.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (AppPaths.sharePointEnabled) {
                ShareBaseActivity.receiveSharePoint();
            } else {
                CustomToast.showToast(R.string.share_success);
            }
        }

        @Override
        public void onError(UiError error) {
            CustomToast.showToast(R.string.share_failed);
        }

        @Override
        public void onCancel() {
        }
    };

    private static String platformName(int platform) {
        switch (platform) {
            case PLATFORM_QQ:
                return "QQ";
            case PLATFORM_QZONE:
                return "QQ空间";
            default:
                return "微博";
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
