package com.valrevio.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * The screen (an activity, or a fragment of one) that asks for a permission of the app's own (a
 * login, a study card, buying the content) by opening the screen that grants it; the answer comes
 * back to that screen's onActivityResult under the request code.
 */
public class PermissionHost {

    private final Activity activity;
    private final Fragment fragment;

    public PermissionHost(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionHost(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /**
     * The screen's context; null for a fragment no longer on screen.
     */
    public Context getContext() {
        return activity != null ? activity : fragment.getActivity();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        } else if (fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        }
    }
}
