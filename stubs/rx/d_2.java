/* Stand-in: RxJava 1's Observable under the obfuscated name the app's code uses (a = just, r = map, a(Scheduler) = observeOn, d = subscribeOn, b = subscribe); hands on to rx.Observable. */
package rx;

import rx.functions.Func1;

public class d_2<T> {

    private final Observable<T> observable;

    private d_2(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> d_2<T> a(T value) {
        return new d_2<T>(Observable.just(value));
    }

    public <R> d_2<R> r(Func1<? super T, ? extends R> func) {
        return new d_2<R>(observable.map(func));
    }

    public d_2<T> a(Scheduler scheduler) {
        return new d_2<T>(observable.observeOn(scheduler));
    }

    public d_2<T> d(Scheduler scheduler) {
        return new d_2<T>(observable.subscribeOn(scheduler));
    }

    public Subscription b(Subscriber<? super T> subscriber) {
        return observable.subscribe(subscriber);
    }
}
