/*
 * Wraps the platform's AlertDialog.Builder behind a chainable builder, so callers set a title,
 * icon, message and buttons and then get a platform dialog from create().
 */
package com.valrevio.kdtk.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's plain dialogs: a title with an icon, a message and up to three buttons.
 */
public class CommonDialog {

    /**
     * No instances: only the nested builder is used.
     */
    private CommonDialog() {
    }

    /**
     * Builds a dialog; setButton takes DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL.
     */
    public static class DialogBuilder {

        /**
         * Every setter passes its value straight to this builder and returns this, so calls can be
         * chained.
         */
        private final AlertDialog.Builder builder;

        public DialogBuilder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public DialogBuilder setTitle(String title) {
            builder.setTitle(title);
            return this;
        }

        public DialogBuilder setIcon(int iconId) {
            builder.setIcon(iconId);
            return this;
        }

        public DialogBuilder setMessage(String message) {
            builder.setMessage(message);
            return this;
        }

        /**
         * Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE becomes the neutral button;
         * setting the same kind twice goes to the platform builder twice.
         */
        public DialogBuilder setButton(int which, String text, DialogInterface.OnClickListener listener) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                builder.setPositiveButton(text, listener);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                builder.setNegativeButton(text, listener);
            } else {
                builder.setNeutralButton(text, listener);
            }
            return this;
        }

        /**
         * Builds the dialog without showing it; the caller calls show().
         */
        public Dialog create() {
            return builder.create();
        }
    }
}
