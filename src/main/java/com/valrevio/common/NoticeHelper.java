package com.valrevio.common;

import android.app.Activity;
import android.view.View;

import com.valrevio.base.tool.CustomToast;
import com.valrevio.kdtk.R;
import com.valrevio.kdtk.dialog.ConfirmDialog;
import com.valrevio.kdtk.util.NetworkUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Asks the user before something costs mobile data (playing or downloading over the mobile
 * network): a notice with its tip and a button to go on. Without a network the notice is not shown
 * and the callback hears onNetworkNotConnected. A notice shown with everyTime false is asked once:
 * after the user went on, notices of its type go on at once for as long as the app runs.
 */
public class NoticeHelper {

    /**
     * Types of notice the user has gone on with.
     */
    private static final Set<Integer> acceptedTypes = new HashSet<Integer>();

    /**
     * What a notice says: its tip, the go-on button's text and its type.
     */
    public class NoticeItem {
        public final String tip;
        public final String goOnText;
        public final int type;

        public NoticeItem(String tip, String goOnText, int type) {
            this.tip = tip;
            this.goOnText = goOnText;
            this.type = type;
        }
    }

    public interface NoticeCallback {
        /** The user goes on (or had gone on before, for a notice asked once). */
        void onClickGoOn();

        /** The notice is about to show: what it asks about should wait. */
        void beforeDialogShow();

        /** There is no network: nothing was asked. */
        void onNetworkNotConnected();
    }

    public void showConfirmNotice(Activity activity, NoticeItem item, NoticeCallback callback) {
        showConfirmNotice(activity, item, callback, true);
    }

    public void showConfirmNotice(Activity activity, final NoticeItem item, final NoticeCallback callback,
                                  boolean everyTime) {
        if (!NetworkUtil.isNetworkConnected()) {
            CustomToast.showToast(activity.getString(R.string.network_error_try_again_later));
            callback.onNetworkNotConnected();
            return;
        }
        synchronized (acceptedTypes) {
            if (!everyTime && acceptedTypes.contains(item.type)) {
                callback.onClickGoOn();
                return;
            }
        }
        if (activity.isFinishing()) {
            return;
        }
        callback.beforeDialogShow();
        final ConfirmDialog dialog = new ConfirmDialog(activity, true);
        dialog.render(item.tip);
        dialog.setLeftAndRightText(activity.getString(R.string.cancel), item.goOnText);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                synchronized (acceptedTypes) {
                    acceptedTypes.add(item.type);
                }
                callback.onClickGoOn();
            }
        });
        dialog.show();
    }
}
