/* Stand-in: RxAndroid 1's AndroidSchedulers under the obfuscated name the app's code uses (a = mainThread); hands on to rx.android.schedulers.AndroidSchedulers. */
package rx.a.b;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public final class a_2 {

    private a_2() {
    }

    public static Scheduler a() {
        return AndroidSchedulers.mainThread();
    }
}
