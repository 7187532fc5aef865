/*
 * Builds its whole view in code during onCreate: a dark rounded box holding a spinner and a text
 * line, on a transparent window. The text lives in the message field, so render or setMessage can
 * be called before the dialog is created or while it shows. showMessage copies the field into the
 * view once the view exists.
 */
package com.valrevio.kdtk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small box with a spinner and a line of text, shown while the screen waits for the server.
 * render() sets the text, also while the box is showing.
 */
public class LoadingDialog extends Dialog {

    /**
     * Null until onCreate runs, which is how showMessage tells whether there is a view to update
     * yet.
     */
    private TextView messageView;
    /**
     * Kept apart from the view so a text set before creation is not lost.
     */
    private CharSequence message;

    public LoadingDialog(Context context) {
        super(context);
        // A touch outside does not close the box; the back key still can.
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dp(16);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xcc000000);
        background.setCornerRadius(dp(8));
        box.setBackgroundDrawable(background);
        box.setMinimumWidth(dp(120));

        box.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, dp(8), 0, 0);
        box.addView(messageView);
        setContentView(box);
        if (getWindow() != null) {
            // Clears the window's own background so only the rounded box shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Applies any text set before the dialog was created.
        showMessage();
    }

    /**
     * The text under the spinner.
     */
    public void render(String text) {
        message = text;
        showMessage();
    }

    /**
     * Same as render, but takes any CharSequence.
     */
    public void setMessage(CharSequence text) {
        message = text;
        showMessage();
    }

    private void showMessage() {
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty text hides the line, so the spinner stands alone in the box.
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    private int dp(int value) {
        // The cast truncates; for example, 16 dp at density 1.5 gives 24 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
