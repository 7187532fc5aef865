/* Stand-in: RxJava 1's Schedulers under the obfuscated name the app's code uses (c = newThread, e = io); hands on to rx.schedulers.Schedulers. */
package rx.h;

import rx.Scheduler;
import rx.schedulers.Schedulers;

public final class c_2 {

    private c_2() {
    }

    public static Scheduler c() {
        return Schedulers.newThread();
    }

    public static Scheduler e() {
        return Schedulers.io();
    }
}
