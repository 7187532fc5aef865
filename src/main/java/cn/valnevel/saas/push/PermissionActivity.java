/*
 * Shows nothing of its own; it asks for the runtime permissions named in the launching intent's
 * "permissions" string-array extra, but only on API 23 and above. When the user grants at least
 * one of them, it calls MIPushPackage.reInitPush. It closes itself once NavigationActivity is the
 * front activity.
 */
package cn.valnevel.saas.push;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.valnevel.saas.util.TopActivityUtil;

import com.ichong.zzy.mipush.MIPushPackage;
import com.reactnativenavigation.controllers.NavigationActivity;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permission checks exist only from Android M, so on older versions nothing is
        // requested and the activity just waits to be stopped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermission();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishes itself when NavigationActivity is the activity in front.
        String topActivity = TopActivityUtil.getTopActivityName(this.getApplicationContext());
        if (NavigationActivity.class.getName().equals(topActivity)) {
            finish();
        }
    }

    /**
     * Assumes the intent carries the "permissions" extra. One missing permission is enough to
     * request the whole array at once under request code 1, which onRequestPermissionsResult
     * matches.
     */
    private void requestPermission() {
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        for (int i = 0; i < permissions.length; i++) {
            int hasPermission = checkSelfPermission(permissions[i]);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 1);
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If the dialog is cancelled, grantResults is empty, so this stays false and push
                // is not re-initialised.
                boolean hasPermissionGranted = false;//至少有一个权限通过
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        hasPermissionGranted = true;
                    }
                }
                if (hasPermissionGranted) {
                    Log.w("PermissionActivity", "Permissions granted:");
                    MIPushPackage.reInitPush(this);
                }
                break;
            }
        }
    }
}
