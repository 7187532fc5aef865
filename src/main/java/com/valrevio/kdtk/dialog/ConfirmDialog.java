/*
 * Builds its views in code in onCreate() and keeps every text, alignment and listener in fields.
 * Setters called before the box exists only store values, and showTexts() applies them once the
 * views are built. The many setters are aliases that end in render(), setLeftAndRightText(),
 * setOnClickListener() or setOnLeftListener(). The fixed click handlers read the listener fields
 * at click time, so a listener set after showing takes effect.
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
 * A box with a message and two buttons side by side: the left one says no ("取消" unless set), the
 * right one yes ("确定" unless set). A button without a listener just closes the box; a listener
 * given for a button decides itself whether the box closes. Made with showLeft false, the box has
 * the right button only. The setters may be called before or after the box is shown.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Null until onCreate() runs; showTexts() takes this as its sign that the views exist.
     */
    private TextView messageView;
    private TextView leftButton;
    private TextView rightButton;
    private View buttonDivider;

    /**
     * Fixed for the box's life. When it is false, showTexts() hides the left button and its
     * divider.
     */
    private final boolean showLeft;
    private CharSequence message;
    private CharSequence leftText = "取消";
    private CharSequence rightText = "确定";
    /**
     * Applies to the message text only; the buttons stay centred.
     */
    private int tipGravity = Gravity.CENTER;
    private View.OnClickListener leftListener;
    private View.OnClickListener rightListener;

    /**
     * showLeft: whether the left ("no") button is there.
     */
    public ConfirmDialog(Context context, boolean showLeft) {
        super(context);
        this.showLeft = showLeft;
    }

    /**
     * Both buttons; rightListener is what the right ("yes") button does.
     */
    public ConfirmDialog(Context context, View.OnClickListener rightListener) {
        this(context, true);
        this.rightListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView() below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        // White with round corners. The window behind is made transparent further down so that the
        // corners show.
        box.setBackgroundDrawable(background);

        messageView = new TextView(getContext());
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setTextColor(0xff333333);
        messageView.setMinHeight(dp(80));
        messageView.setPadding(dp(20), dp(24), dp(20), dp(24));
        box.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(getContext());
        line.setBackgroundColor(0xffe5e5e5);
        // A 1 px line between the message and the buttons.
        box.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(getContext());
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        leftButton = button(0xff666666);
        // Width 0 with weight 1 on both buttons splits the row evenly. With the left one gone, the
        // right one takes all of it.
        buttons.addView(leftButton, new LinearLayout.LayoutParams(0, dp(46), 1f));
        buttonDivider = new View(getContext());
        buttonDivider.setBackgroundColor(0xffe5e5e5);
        buttons.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        rightButton = button(0xff00a0e9);
        buttons.addView(rightButton, new LinearLayout.LayoutParams(0, dp(46), 1f));
        box.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time. A listener that is set must call dismiss()
                // itself if the box should close.
                if (leftListener != null) {
                    leftListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightListener != null) {
                    rightListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        // 280 dp wide, as high as the content.
        setContentView(box, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Applies what the setters stored before the views existed.
        showTexts();
    }

    private TextView button(int color) {
        TextView button = new TextView(getContext());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(color);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * The message.
     */
    public void render(CharSequence message) {
        this.message = message;
        showTexts();
    }

    public void render(int messageRes) {
        // The string is resolved now, from the box's context.
        render(getContext().getString(messageRes));
    }

    public void setMessage(CharSequence message) {
        render(message);
    }

    public void setContent(CharSequence message) {
        render(message);
    }

    /**
     * How the message lines up (Gravity flags); centred unless set.
     */
    public void setTipGravity(int gravity) {
        this.tipGravity = gravity;
        showTexts();
    }

    /**
     * The buttons' words: left ("no"), right ("yes"); null keeps a button's word.
     */
    public void setLeftAndRightText(CharSequence left, CharSequence right) {
        // e.g. setLeftAndRightText(null, "好") changes only the right word.
        this.leftText = left != null ? left : leftText;
        this.rightText = right != null ? right : rightText;
        showTexts();
    }

    public void setLeftAndRightText(int leftRes, int rightRes) {
        // Both ids are resolved, so this form always replaces both words.
        setLeftAndRightText(getContext().getString(leftRes), getContext().getString(rightRes));
    }

    public void setButtons(CharSequence left, CharSequence right) {
        setLeftAndRightText(left, right);
    }

    public void setButtonText(CharSequence left, CharSequence right) {
        setLeftAndRightText(left, right);
    }

    public void setButtonTexts(CharSequence left, CharSequence right) {
        setLeftAndRightText(left, right);
    }

    /**
     * What the right ("yes") button does.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        // Takes effect even after showing, as the click handler reads this field.
        this.rightListener = listener;
    }

    public void setPositiveListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setOnConfirmClickListener(View.OnClickListener listener) {
        setOnClickListener(listener);
    }

    /**
     * What the left ("no") button does.
     */
    public void setOnLeftListener(View.OnClickListener listener) {
        this.leftListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        setOnLeftListener(listener);
    }

    private void showTexts() {
        // Before onCreate() only the fields change.
        if (messageView == null) {
            return;
        }
        messageView.setText(message);
        messageView.setGravity(tipGravity);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        // GONE, not INVISIBLE, so neither the button nor its divider takes room.
        leftButton.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(showLeft ? View.VISIBLE : View.GONE);
    }

    private int dp(int value) {
        // Converts dp to px, with the fraction cut off by the cast: 46 dp at density 1.75 is 80.5
        // and becomes 80.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
