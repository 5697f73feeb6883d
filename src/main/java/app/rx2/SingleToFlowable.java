/*
 * Exposes a Single as a Flowable that emits at most one item. SingleToFlowableObserver is both the
 * Single's observer and the Subscription given to the Reactive Streams subscriber;
 * DeferredScalarSubscription holds a success value until the subscriber has requested, then emits
 * it and completes.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.DeferredScalarSubscription;
import org.reactivestreams.Subscriber;

public final class SingleToFlowable<T> extends Flowable<T> {
    final SingleSource<? extends T> source;

    public SingleToFlowable(SingleSource<? extends T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Subscriber<? super T> s) {
        this.source.subscribe(new SingleToFlowableObserver<>(s));
    }

    static final class SingleToFlowableObserver<T> extends DeferredScalarSubscription<T> implements SingleObserver<T> {
        Disposable upstream;

        SingleToFlowableObserver(Subscriber<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The first accepted disposable is stored, and this observer is passed to downstream.onSubscribe.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The value is handed to complete(), inherited from DeferredScalarSubscription.
            this.complete(value);
        }

        @Override
        public void onError(Throwable e) {
            // Errors go to the subscriber directly, without waiting for a request.
            downstream.onError(e);
        }

        @Override
        public void cancel() {
            super.cancel();
            // upstream is always set here, because downstream only receives this observer inside
            // onSubscribe after the field is assigned.
            this.upstream.dispose();
        }
    }
}
