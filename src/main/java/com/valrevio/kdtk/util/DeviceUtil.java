/*
 * Copies text to the system clipboard through the application context, so any caller can use it
 * without an activity; it does nothing when the clipboard service is unavailable.
 */
package com.valrevio.kdtk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valrevio.base.application.AndroidBase;

public class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Puts text on the system clipboard.
     */
    public static void copyToClipboard(String text) {
        Context context = AndroidBase.getBaseContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // "text" is only the clip's label; the clip's content is the given text.
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
