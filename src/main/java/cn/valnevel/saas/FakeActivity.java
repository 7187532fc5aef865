package cn.valnevel.saas;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * An invisible screen that closes at once (declared with a translucent theme). BKLNativeHelper
 * starts it over the current screen so that screen's window is laid out anew once the keyboard is
 * gone, and a local notification opens it: then it clears that notification ("notifyId") and, when
 * the app was not running, opens the app's launch screen.
 */
public class FakeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("notifyId")) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(intent.getIntExtra("notifyId", 0));
            }
            // Alone in its task: nothing of the app lies below, so the app is started.
            if (isTaskRoot()) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (launch != null) {
                    startActivity(launch);
                }
            }
        }
        finish();
        overridePendingTransition(0, 0);
    }
}
