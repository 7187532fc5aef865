/*
 * Builds in code a rounded white confirm dialog: a centred message above equal-width 取消 and 确定
 * buttons. Both buttons dismiss the dialog, and 确定 then also forwards its click to the caller's
 * listener. Every dismissal, whether by a button, the back key or otherwise, reaches the
 * DialogCallback through one OnDismissListener. refreshLayout fixes the width at four fifths of
 * the screen width.
 */
package com.nordaza.ads.video.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordaza.ads.commonlib.util.AdUtils;

/**
 * 视频上的确认对话框：一行提示，“取消”与“确定”两个按钮。
 * “确定”交给调用方的点击监听；无论哪种方式关闭，都通知 DialogCallback。
 */
public class VideoDialog extends Dialog {

    /**
     * 对话框关闭回调
     */
    public interface DialogCallback {
        void onDismiss();
    }

    /**
     * Kept for refreshLayout, which reads the display metrics from the activity's resources.
     */
    private final Activity activity;

    public VideoDialog(Activity activity, final DialogCallback callback, String title,
                       final View.OnClickListener confirmListener) {
        super(activity);
        this.activity = activity;
        // This must come before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = AdUtils.dip2px(activity, 16);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(AdUtils.dip2px(activity, 8));
        root.setBackgroundDrawable(background);

        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.setTextColor(0xff333333);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonsParams.topMargin = padding;
        root.addView(buttons, buttonsParams);

        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed first, so the confirm listener runs after it is dismissed;
                // with a null listener, 确定 acts like 取消.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the rounded corners of the root's
            // GradientDrawable show instead of the default dialog frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });
        // Called once here so the dialog already has its width when first shown; callers call it
        // again after the screen width changes.
        refreshLayout();
    }

    /**
     * Sizes the dialog to 80% of the screen's current width, e.g. after a rotation.
     */
    public void refreshLayout() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams params = window.getAttributes();
        // This is integer math: a 1080 px wide screen gives 1080 * 4 / 5 = 864 px. Multiplying
        // first keeps the division from discarding the fraction early.
        params.width = dm.widthPixels * 4 / 5;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }
}
