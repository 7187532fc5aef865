/* Stand-in: RxJava 1's Func1 under the obfuscated name the app's code uses; hands on to rx.functions.Func1. */
package rx.c;

import rx.functions.Func1;

public interface o<T, R> extends Func1<T, R> {
}
