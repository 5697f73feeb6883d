/*
 * Calls a consumer with the upstream Disposable before the downstream observer learns of the
 * subscription. DoOnSubscribeObserver runs the consumer in onSubscribe, then forwards d. If the
 * consumer throws, the subscription is torn down and downstream gets the error instead, and the
 * done flag makes later signals from the source be dropped or sent to RxJavaPlugins.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.internal.disposables.EmptyDisposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

/**
 * Calls a consumer with the Disposable of the Single when a SingleObserver subscribes.
 *
 * @param <T> the value type
 */
public final class SingleDoOnSubscribe<T> extends Single<T> {
    final SingleSource<T> source;
    final Consumer<? super Disposable> onSubscribeAction;

    public SingleDoOnSubscribe(SingleSource<T> source, Consumer<? super Disposable> onSubscribeAction) {
        this.source = source;
        this.onSubscribeAction = onSubscribeAction;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new DoOnSubscribeObserver<>(observer, onSubscribeAction));
    }

    static final class DoOnSubscribeObserver<T> implements SingleObserver<T> {
        final SingleObserver<? super T> downstream;

        final Consumer<? super Disposable> onSubscribeAction;

        /**
         * Set only when the subscribe consumer fails; downstream has then already been terminated
         * and must not receive a second signal.
         */
        boolean done;

        DoOnSubscribeObserver(SingleObserver<? super T> downstream, Consumer<? super Disposable> onSubscribeAction) {
            this.downstream = downstream;
            this.onSubscribeAction = onSubscribeAction;
        }

        @Override
        public void onSubscribe(Disposable d) {
            try {
                // Runs before downstream.onSubscribe, so the consumer sees d before anything
                // downstream can use it.
                onSubscribeAction.accept(d);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                done = true;
                // Upstream is disposed, and downstream gets the failure through EmptyDisposable.error
                // instead of d.
                d.dispose();
                EmptyDisposable.error(ex, downstream);
                return;
            }

            downstream.onSubscribe(d);
        }

        @Override
        public void onSuccess(T value) {
            // A success arriving after the failed consumer is discarded silently, unlike an error
            // below.
            if (done) {
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                // After a failed subscribe action, late errors go to RxJavaPlugins.onError instead of
                // downstream.
                RxJavaPlugins.onError(e);
                return;
            }
            downstream.onError(e);
        }


    }
}
