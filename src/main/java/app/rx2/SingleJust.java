/*
 * Emits a fixed value to each subscriber at once, on the subscribing thread: onSubscribe gets an
 * already-disposed Disposable, leaving nothing to cancel, then onSuccess gets the value.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Signals a constant value.
 * @param <T> the value type
 */
public final class SingleJust<T> extends Single<T> {
    final T value;

    public SingleJust(T value) {
        this.value = value;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {

        observer.onSubscribe(Disposable.disposed());
        observer.onSuccess(value);
    }

}
