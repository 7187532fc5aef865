/* Stand-in: RxJava 1's Subscriber under the obfuscated name the app's code uses; hands on to rx.Subscriber. */
package rx;

public abstract class j_2<T> extends Subscriber<T> {
}
