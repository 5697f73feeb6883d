/*
 * Runs a consumer on the source Single's error before passing the error on; subscription and
 * success go through untouched. OnErrorObserver is an inner class, so it reads onErrorAction from
 * the enclosing operator instead of holding its own reference.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Calls a consumer if the source Single fails with an error.
 * @param <T> the value type
 */
public final class SingleDoOnError<T> extends Single<T> {
    final SingleSource<T> source;
    final Consumer<? super Throwable> onErrorAction;

    public SingleDoOnError(SingleSource<T> source, Consumer<? super Throwable> onErrorAction) {
        this.source = source;
        this.onErrorAction = onErrorAction;
    }

    @Override
    protected void subscribeActual(final SingleObserver<? super T> observer) {
        source.subscribe(new OnErrorObserver(observer));
    }

    final class OnErrorObserver implements SingleObserver<T> {

        private final SingleObserver<? super T> downstream;

        OnErrorObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                // The consumer sees the error before downstream does; if it throws a fatal error,
                // throwIfFatal rethrows it and downstream receives nothing.
                onErrorAction.accept(e);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Downstream gets an CompositeException that holds both the original error and the consumer's
                // failure.
                e = new CompositeException(e, ex);
            }
            // Example: the source fails with an IOException and the consumer throws
            // IllegalStateException; downstream receives one CompositeException holding both, the
            // original first.
            downstream.onError(e);
        }

    }
}
