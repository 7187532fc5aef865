/* Stand-in: the support library's NotificationCompat under the obfuscated name the app's code uses; its Builder c_2 (a(boolean) = setAutoCancel, a(int) = setSmallIcon, a(CharSequence) = setContentText, a(PendingIntent) = setContentIntent, a() = build) hands on to android.support.v4.app.NotificationCompat.Builder. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class aa {

    private aa() {
    }

    public static class c_2 extends NotificationCompat.Builder {

        public c_2(Context context) {
            super(context);
        }

        public c_2 a(boolean autoCancel) {
            setAutoCancel(autoCancel);
            return this;
        }

        public c_2 a(int icon) {
            setSmallIcon(icon);
            return this;
        }

        public c_2 a(CharSequence text) {
            setContentText(text);
            return this;
        }

        public c_2 a(PendingIntent intent) {
            setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return build();
        }
    }
}
