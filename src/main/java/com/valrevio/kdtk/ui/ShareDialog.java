package com.valrevio.kdtk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.base.tool.CustomToast;

/**
 * The share panel: a title and one button per platform, at the bottom of the screen. The screen
 * says what to share to a platform in getSocialShareMedia; the share goes out through the
 * platform's app (Android's share to that app, or to any app when it is not installed). Copying
 * puts the link on the clipboard.
 */
public abstract class ShareDialog extends Dialog {

    public static final int PLATFORM_WECHAT = 100;
    public static final int PLATFORM_WECHAT_MOMENTS = 200;
    public static final int PLATFORM_QQ = 300;
    public static final int PLATFORM_QZONE = 400;
    public static final int PLATFORM_WEIBO = 600;
    public static final int PLATFORM_COPY_LINK = 700;

    private static final int[] PLATFORMS = {PLATFORM_WECHAT, PLATFORM_WECHAT_MOMENTS, PLATFORM_QQ, PLATFORM_QZONE,
            PLATFORM_WEIBO, PLATFORM_COPY_LINK};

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
        cancel.setText("取消");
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
     * What to share to platform (one of the PLATFORM_ values); null shares nothing.
     */
    public abstract ShareMedia getSocialShareMedia(int platform);

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Lays the platform buttons out again (e.g. after the screen's content changed).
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

    /**
     * Shares what getSocialShareMedia gives for platform.
     */
    public void share(int platform) {
        ShareMedia media = getSocialShareMedia(platform);
        if (media == null) {
            return;
        }
        if (platform == PLATFORM_COPY_LINK) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            String link = !TextUtils.isEmpty(media.getTargetUrl()) ? media.getTargetUrl() : media.toPlainText(false);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(media.getTitle(), link));
                CustomToast.showToast("链接已复制");
            }
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(media.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, media.toPlainText(platform == PLATFORM_WEIBO));
        String app = platformPackage(platform);
        if (app != null && isInstalled(app)) {
            send.setPackage(app);
            activity.startActivity(send);
        } else {
            activity.startActivity(Intent.createChooser(send, platformName(platform)));
        }
    }

    static String platformName(int platform) {
        switch (platform) {
            case PLATFORM_WECHAT:
                return "微信";
            case PLATFORM_WECHAT_MOMENTS:
                return "朋友圈";
            case PLATFORM_QQ:
                return "QQ";
            case PLATFORM_QZONE:
                return "QQ空间";
            case PLATFORM_WEIBO:
                return "微博";
            default:
                return "复制链接";
        }
    }

    static String platformPackage(int platform) {
        switch (platform) {
            case PLATFORM_WECHAT:
            case PLATFORM_WECHAT_MOMENTS:
                return "com.tencent.mm";
            case PLATFORM_QQ:
            case PLATFORM_QZONE:
                return "com.tencent.mobileqq";
            case PLATFORM_WEIBO:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
