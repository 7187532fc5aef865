/*
 * Builds the app's dialogs in code, each a LinearLayout set into the borderless dialog that
 * plainDialog returns. Padding is given in dp and turned into pixels with the context's resources.
 * Each confirm-dialog button goes through button(), which decides between the caller's listener
 * and a plain dismiss. The singleton holds no state, so any instance builds the same dialogs.
 * Every builder returns the dialog unshown, and the caller calls show().
 */
package com.valrevio.kdtk.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrevio.kdtk.R;

/**
 * The app's plain dialogs, built in code: confirm dialogs, a loading dialog and the exercise pause
 * dialog. The buttons of a confirm dialog carry the dialog as their tag, so a listener can close
 * it with ((Dialog) view.getTag()).dismiss().
 */
public class DialogHelper {

    /**
     * Default texts used by the shorter overloads; CONTINUE labels the resume view of the pause
     * dialog.
     */
    private static final String DEFAULT_CANCEL = "取消";
    private static final String DEFAULT_CONFIRM = "确定";
    private static final String DEFAULT_LOADING = "加载中";
    private static final String CONTINUE = "继续";

    /**
     * volatile so that the double-checked getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile DialogHelper instance;

    private DialogHelper() {
    }

    /**
     * The unlocked check skips locking once the instance exists; the second check inside the lock
     * stops two threads that both saw null from each making one.
     */
    public static DialogHelper getInstance() {
        if (instance == null) {
            synchronized (DialogHelper.class) {
                if (instance == null) {
                    instance = new DialogHelper();
                }
            }
        }
        return instance;
    }

    /**
     * An empty dialog in the style, for the caller to fill.
     */
    public Dialog getDialog(Context context, int style) {
        // Unlike the other builders, this keeps the style's title and window background.
        return new Dialog(context, style);
    }

    /**
     * A confirm dialog whose confirm button calls onConfirm; the cancel button closes it.
     */
    public Dialog getConfirmDialog(Context context, CharSequence title, CharSequence message,
                                   View.OnClickListener onConfirm) {
        // With a null onCancel the cancel button only dismisses; a non-null onConfirm replaces the
        // dismiss, so it must close the dialog itself.
        return getConfirmDialog(context, title, message, onConfirm, null, DEFAULT_CANCEL, DEFAULT_CONFIRM);
    }

    /**
     * A confirm dialog with two buttons: cancelText (left) calls onCancel, confirmText (right) calls
     * onConfirm; a null listener just closes the dialog.
     */
    public Dialog getConfirmDialog(Context context, CharSequence title, CharSequence message,
                                   View.OnClickListener onConfirm, View.OnClickListener onCancel,
                                   String cancelText, String confirmText) {
        final Dialog dialog = plainDialog(context);
        // For example, at density 2.0 the 20 dp padding is 40 px, so the bottom padding (pad / 2)
        // is 20 px.
        int pad = DensityUtil.dp2px(context.getResources(), 20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad / 2);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(17);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView, matchWrap());

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(messageView, matchWrap());

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Both buttons get width 0 and weight 1, so they split the row evenly whatever their label
        // length; cancel is added first and sits on the left.
        buttons.addView(button(context, dialog, cancelText, onCancel),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(context, dialog, confirmText, onConfirm),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, matchWrap());

        dialog.setContentView(root);
        return dialog;
    }

    /**
     * A non-null listener runs instead of dismiss, never both; the dialog in the tag lets that
     * listener close it.
     */
    private static Button button(Context context, final Dialog dialog, String text, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(text);
        button.setTag(dialog);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
        return button;
    }

    /**
     * A loading dialog saying "加载中" that the back key closes.
     */
    public Dialog getDataLoading(Context context) {
        return getDataLoading(context, DEFAULT_LOADING, true);
    }

    /**
     * A loading dialog: a spinner and the message.
     */
    public Dialog getDataLoading(Context context, String message, boolean cancelable) {
        // cancelable governs only the back key; touching outside never closes this dialog.
        Dialog dialog = plainDialog(context);
        int pad = DensityUtil.dp2px(context.getResources(), 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The dialog shown while an exercise is paused: a tip (id tv_tip) and a continue button (id
     * tv_continue), both for the caller to fill and wire.
     */
    public Dialog getExercisePause(Context context) {
        // Callers reach the tip and the resume view through dialog.findViewById with these ids;
        // the tip starts with no text.
        Dialog dialog = plainDialog(context);
        int pad = DensityUtil.dp2px(context.getResources(), 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        TextView tip = new TextView(context);
        tip.setId(R.id.tv_tip);
        tip.setGravity(Gravity.CENTER);
        root.addView(tip, matchWrap());

        TextView resume = new TextView(context);
        resume.setId(R.id.tv_continue);
        resume.setText(CONTINUE);
        resume.setGravity(Gravity.CENTER);
        resume.setPadding(0, pad, 0, 0);
        root.addView(resume, matchWrap());

        dialog.setContentView(root);
        // setCancelable is not called here, so the back key can still close the dialog, as Dialog
        // is cancelable by default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * requestWindowFeature has to run before any setContentView, or Android throws; the
     * transparent window background leaves the white layout as the only visible panel, with no
     * frame.
     */
    private static Dialog plainDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return dialog;
    }

    /**
     * Full-width, content-height rows for the vertical layouts; each call makes new params, so no
     * two views share one object.
     */
    private static LinearLayout.LayoutParams matchWrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
