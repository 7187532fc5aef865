/*
 * Builds a dialog whose whole content is made once, in the constructor, from what a DialogBuilder
 * collected. The content is either an inflated layout or a page assembled in code: title, message,
 * then a divided row of buttons in a fixed order. The window background is made transparent so
 * only the page's white rounded shape shows. Buttons are kept in a SparseArray keyed by their
 * DialogInterface constant, and each click either goes to that button's listener or closes the
 * dialog.
 */
package com.valrevio.kdtk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The app's own dialog: a white rounded box with a title, a message and up to three buttons
 * (DialogInterface.BUTTON_NEGATIVE, BUTTON_NEUTRAL, BUTTON_POSITIVE, left to right), or a page of
 * the caller's own (setContentView). Made through DialogBuilder.
 */
public class CustomDialog extends Dialog {

    /**
     * Read by buildPage during construction; changing the builder after create() does not change a
     * dialog already made.
     */
    private final DialogBuilder builder;

    CustomDialog(DialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        // Must come before setContentView, since Android refuses window features once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        // One flag covers both the back key and a touch outside the box.
        setCanceledOnTouchOutside(builder.cancelable);
        setContentView(builder.layoutRes != 0
                ? LayoutInflater.from(builder.context).inflate(builder.layoutRes, null)
                : buildPage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Without this the window's own background would frame the rounded white page.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Converts dp to pixels and truncates; for example 270 dp at density 1.5 gives 405 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private View buildPage() {
        Context context = getContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(6));
        page.setBackgroundDrawable(background);
        page.setMinimumWidth(dp(270));

        // Null or empty text leaves the title out entirely, and the message likewise below.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView titleView = new TextView(context);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            titleView.setTextColor(0xff333333);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(dp(20), dp(18), dp(20), 0);
            page.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (!TextUtils.isEmpty(builder.message)) {
            TextView messageView = new TextView(context);
            messageView.setText(builder.message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            messageView.setTextColor(0xff666666);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(dp(20), dp(14), dp(20), dp(18));
            page.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Buttons appear left to right in this order whatever order setButton was called in.
        int[] order = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE};
        LinearLayout buttons = null;
        for (final int which : order) {
            final Button button = builder.buttons.get(which);
            if (button == null) {
                continue;
            }
            // The first button found adds a one-pixel line across the page and a 46 dp row; each
            // later button adds a one-pixel upright divider before itself. With negative and
            // positive set, the row reads negative, divider, positive; with none set, neither line
            // nor row is added.
            if (buttons == null) {
                View line = new View(context);
                line.setBackgroundColor(0xffe5e5e5);
                page.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                page.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(46)));
            } else {
                View line = new View(context);
                line.setBackgroundColor(0xffe5e5e5);
                buttons.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView buttonView = new TextView(context);
            buttonView.setText(button.text);
            buttonView.setGravity(Gravity.CENTER);
            buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Only the positive button gets its own colour; negative and neutral share the grey.
            buttonView.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? 0xff00a0e9 : 0xff666666);
            buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a listener the dialog stays open unless the listener closes it; only a
                    // button without one dismisses the dialog here.
                    if (button.listener != null) {
                        button.listener.onClick(CustomDialog.this, which);
                    } else {
                        dismiss();
                    }
                }
            });
            // Width 0 with weight 1 splits the row equally among the buttons shown.
            buttons.addView(buttonView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return page;
    }

    /**
     * One button's label and click listener, as given to setButton.
     */
    static class Button {
        final CharSequence text;
        final DialogInterface.OnClickListener listener;

        Button(CharSequence text, DialogInterface.OnClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    /**
     * Collects what the dialog shows; create() makes it. A button without a listener just closes
     * the dialog.
     */
    public static class DialogBuilder {

        final Context context;
        CharSequence title;
        CharSequence message;
        /**
         * 0 means no layout, so the built page is used.
         */
        int layoutRes;
        boolean cancelable = true;
        /**
         * Keyed by the which value: setting the same kind twice keeps only the last, and keys
         * other than the three in buildPage's order are stored but never shown.
         */
        final android.util.SparseArray<Button> buttons = new android.util.SparseArray<Button>();

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /**
         * which: DialogInterface.BUTTON_NEGATIVE, BUTTON_NEUTRAL or BUTTON_POSITIVE.
         */
        public DialogBuilder setButton(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            buttons.put(which, new Button(text, listener));
            return this;
        }

        /**
         * The dialog shows this layout instead of title, message and buttons; find its views with
         * the dialog's findViewById.
         */
        public DialogBuilder setContentView(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CustomDialog create() {
            // Each call builds a new dialog and its content; it is not shown yet.
            return new CustomDialog(this);
        }
    }
}
