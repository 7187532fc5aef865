/*
 * Builds the red packet dialog's views in code when it is first shown. show(boolean) stores which
 * variant to show and displays the dialog, and render fills in that variant's texts. The action
 * button dismisses the dialog and then either sends a visitor to sign in or opens the coupons
 * activity by its class name.
 */
package com.valrevio.zzm.redpacket;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrevio.kdtk.user.UserManager;
import com.valrevio.kdtk.util.FeedbackNavigator;

/**
 * The offer of the new user's red packet, in two kinds: "use" for a user who has been given it
 * (the button opens the user's coupons), "get" for one who hasn't (a visitor is sent to sign in,
 * which gives a new user the red packet; a user goes to the coupons).
 */
public class RedPacketDialog extends Dialog {

    /**
     * Used both as the card's background colour and as the button's text colour.
     */
    private static final int RED = 0xFFFA3B3B;
    /**
     * Started by class name through setClassName; startActivity throws ActivityNotFoundException
     * if no activity of that name is installed.
     */
    static final String COUPONS = "com.valrevio.purchase.CouponTabActivity";

    private final Activity activity;
    private TextView titleView;
    private TextView descView;
    private TextView actionButton;
    /**
     * Set by show(boolean) before the dialog appears, then read by render and onAction.
     */
    private boolean useVariant;

    public RedPacketDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dp(24), dp(24), dp(24), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(RED);
        background.setCornerRadius(dp(10));
        box.setBackgroundDrawable(background);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        box.addView(titleView);

        descView = new TextView(getContext());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setTextColor(0xFFFFE6B4);
        descView.setGravity(Gravity.CENTER);
        descView.setPadding(0, dp(12), 0, dp(20));
        box.addView(descView);

        actionButton = new TextView(getContext());
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionButton.setTextColor(RED);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setPadding(dp(16), dp(10), dp(16), dp(10));
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(0xFFFFE6B4);
        buttonBackground.setCornerRadius(dp(20));
        actionButton.setBackgroundDrawable(buttonBackground);
        box.addView(actionButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating, so it is not left over the activity
                // that gets started.
                dismiss();
                onAction();
            }
        });

        TextView closeButton = new TextView(getContext());
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        closeButton.setTextColor(Color.WHITE);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setPadding(dp(16), dp(12), dp(16), 0);
        closeButton.setText("关闭");
        box.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The width is fixed at 280dp. The transparent window background lets only the rounded red
        // box show.
        setContentView(box, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(true);
        // onCreate runs during the first show(), so the texts are set there as well.
        render();
    }

    /**
     * Shows the offer: to use the red packet (true) or to get it (false).
     */
    public void show(boolean useVariant) {
        this.useVariant = useVariant;
        // Nothing is shown while the activity is finishing, though the variant is still recorded.
        if (activity.isFinishing()) {
            return;
        }
        show();
        // On later calls onCreate does not run again, so this render applies the new variant to
        // the existing views.
        render();
    }

    private void render() {
        // The views do not exist until onCreate has run.
        if (titleView == null) {
            return;
        }
        if (useVariant) {
            titleView.setText("新人红包已到账");
            descView.setText("红包已放入你的优惠券，购买时可直接抵扣");
            actionButton.setText("去使用");
        } else {
            titleView.setText("新人专享红包");
            descView.setText("登录即可领取新人红包");
            actionButton.setText("立即领取");
        }
    }

    private void onAction() {
        // Only the "get" variant shown to a visitor goes to sign in; the "use" variant and
        // signed-in users go to the coupons.
        if (!useVariant && UserManager.getInstance().isVisitorNew()) {
            FeedbackNavigator.toLoginMulti(activity, false);
        } else {
            Intent intent = new Intent();
            intent.setClassName(activity, COUPONS);
            activity.startActivity(intent);
        }
    }

    /**
     * Scales by display density and truncates to an int: at density 3, dp(24) is 72px and dp(280)
     * is 840px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
