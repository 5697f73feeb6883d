/*
 * Subscribes to the source Single on a Scheduler thread instead of the caller's. subscribeActual
 * hands downstream a SubscribeOnObserver at once, then schedules it as a Runnable whose run
 * subscribes it to the source; the source's signals then pass straight downstream. The observer
 * keeps the upstream Disposable in its AtomicReference and the scheduled task in sequential, and
 * dispose cancels both.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.disposables.SequentialDisposable;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Schedules the subscription of the source SingleSource on the specified
 * scheduler.
 * @param <T> the value type
 */
public final class SingleSubscribeOn<T> extends Single<T> {
    final SingleSource<? extends T> source;

    final Scheduler scheduler;

    public SingleSubscribeOn(SingleSource<? extends T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        // Downstream gets the observer before scheduling, so it can dispose before the source is
        // ever subscribed.
        observer.onSubscribe(parent);

        Disposable f = scheduler.scheduleDirect(parent);

        // Records the scheduled task so dispose can cancel a subscription that has not run yet.
        parent.sequential.replace(f);
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable, Runnable {
        final SingleObserver<? super T> downstream;
        
        final SingleSource<? extends T> source;
        
        final SequentialDisposable sequential;

        SubscribeOnObserver(SingleObserver<? super T> actual, SingleSource<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.sequential = new SequentialDisposable();
        }
        
        @Override
        public void onSubscribe(Disposable d) {
            // setOnce keeps the first upstream Disposable; if dispose already ran, it disposes the
            // incoming one instead.
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            sequential.dispose();
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
        
        @Override
        public void run() {
            source.subscribe(this);
        }
    }
}
