/*
 * Moves delivery of the source Single's result onto a Scheduler. ObserveOnObserver stores the
 * value or error in a field, then schedules itself as a Runnable; run reads that field on the
 * scheduler's thread and signals downstream. The AtomicReference it extends holds the current
 * Disposable, first the upstream one, then the scheduled task, so dispose cancels whichever is
 * active.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Delivers the success or error signal of the current Single on the given
 * scheduler.
 * @param <T> the value type
 */
public final class SingleObserveOn<T> extends Single<T> {

    final SingleSource<T> source;

    final Scheduler scheduler;
    
    public SingleObserveOn(SingleSource<T> source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new ObserveOnObserver<>(observer, scheduler));
    }

    static final class ObserveOnObserver<T> 
    extends AtomicReference<Disposable> 
    implements SingleObserver<T>, Disposable, Runnable {
        final SingleObserver<? super T> downstream;

        final Scheduler scheduler;
        
        T value;

        /**
         * Non-null only after onError; run checks it first to choose between error and success.
         */
        Throwable error;

        ObserveOnObserver(SingleObserver<? super T> downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable d) {
            if (DisposableHelper.setOnce(this, d)) {
                // Downstream gets this observer, so disposing it also cancels a pending scheduled
                // delivery.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        @Override
        public void onSuccess(T value) {
            this.value = value;
            // replace swaps in the task's Disposable without disposing the upstream one, which has
            // already signalled.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onError(Throwable e) {
            this.error = e;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onSuccess(value);
            }
        }
        
    }
    
}
