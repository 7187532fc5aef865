/*
 * Manages at most one non-cancelable ProgressDialog for React Native. show and dismiss hand their
 * work to the UI thread, where mDialog is read and replaced. Through its owner activity, a dialog
 * is reused only while it belongs to the current activity; otherwise dismissDialog clears it
 * before a new one is made.
 */
package cn.valnevel.saas.view;

import android.app.Activity;
import android.app.ProgressDialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;

/**
 * Native module "YTProgressHUD": one waiting indicator with a message over the current screen, which
 * JS shows and dismisses. Showing it again changes the message of the one on screen.
 */
public class YTProgressHUDModule extends ReactContextBaseJavaModule {

    private ProgressDialog mDialog;

    public YTProgressHUDModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "YTProgressHUD";
    }

    @ReactMethod
    public void show(final String message) {
        // Read on the calling thread; with no current activity the call does nothing.
        final Activity activity = getCurrentActivity();
        if (activity == null) {
            return;
        }
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                // The same activity already shows the dialog, so only the text changes and no new
                // window is created.
                if (mDialog != null && mDialog.isShowing() && mDialog.getOwnerActivity() == activity) {
                    mDialog.setMessage(message);
                    return;
                }
                // Drops a dialog that belongs to another activity or is no longer showing.
                dismissDialog();
                mDialog = new ProgressDialog(activity);
                mDialog.setOwnerActivity(activity);
                mDialog.setCancelable(false);
                mDialog.setMessage(message);
                mDialog.show();
            }
        });
    }

    @ReactMethod
    public void dismiss() {
        UiThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
            }
        });
    }

    private void dismissDialog() {
        if (mDialog != null) {
            Activity owner = mDialog.getOwnerActivity();
            // Dismisses only while the owner is alive, but clears the reference either way so the
            // next show builds a fresh dialog.
            if (mDialog.isShowing() && owner != null && !owner.isFinishing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    @Override
    public void onCatalystInstanceDestroy() {
        // Removes the dialog when the React instance is torn down.
        dismiss();
    }
}
