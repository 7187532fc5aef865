/*
 * Builds the box in code when it is created and keeps the title, text and button word in fields.
 * That lets renderAutoLogin() run before or after the box is shown; showTexts() applies the fields
 * once the views exist. The one button runs the listener read at click time, or closes the box
 * when there is none.
 */
package com.valrevio.kdtk.dialog;

import android.app.Dialog;
import android.content.Context;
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

/**
 * A box with a title, a line of text and one button. The render methods fill it for one occasion;
 * setOnClickListener() says what the button does (the box closes only when that listener closes
 * it).
 */
public class ConfirmNewDialog extends Dialog {

    /**
     * Null until onCreate(); showTexts() checks titleView to know the views are built.
     */
    private TextView titleView;
    private TextView descView;
    private TextView button;

    private CharSequence title;
    private CharSequence desc;
    /**
     * The default word until a render method replaces it. The title and text start null and stay
     * hidden.
     */
    private CharSequence buttonText = "确定";
    private View.OnClickListener onClickListener;

    public ConfirmNewDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView() below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(dp(24), dp(20), dp(24), dp(16));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        box.setBackgroundDrawable(background);

        titleView = new TextView(getContext());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xff333333);
        titleView.setGravity(Gravity.CENTER);
        box.addView(titleView);

        descView = new TextView(getContext());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descView.setTextColor(0xff666666);
        descView.setGravity(Gravity.CENTER);
        descView.setPadding(0, dp(12), 0, dp(16));
        box.addView(descView);

        button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xff00a0e9);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), dp(10), dp(16), dp(10));
        box.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so a listener set after showing still counts.
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        setContentView(box, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        // Clears the window's own background so only the white round box shows.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        showTexts();
    }

    /**
     * The account is set up (registered, or its password reset): the button signs in with it.
     */
    public void renderAutoLogin() {
        title = "设置成功";
        desc = "密码已设置，现在就用这个手机号登录吧";
        buttonText = "立即登录";
        showTexts();
    }

    /**
     * What the button does.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    private void showTexts() {
        if (titleView == null) {
            return;
        }
        titleView.setText(title);
        // A null title or text takes no room at all.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        descView.setText(desc);
        descView.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        button.setText(buttonText);
    }

    private int dp(int value) {
        // Converts dp to px, with the fraction cut off by the cast.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
