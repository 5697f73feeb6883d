/*
 * Wraps a Single so that an action runs once after the subscriber gets success or error, or after
 * it disposes. DoFinallyObserver sits between source and downstream, forwarding each signal first
 * and then calling runFinally. Its inherited AtomicInteger flag, moved from 0 to 1 by
 * compareAndSet, lets only the first of those three paths run the action, even when dispose races
 * a terminal signal.
 */
package app.rx2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls an action after the current Single terminates.
 *
 * @param <T> the value type
 */
public final class SingleDoFinally<T> extends Single<T> {
    final SingleSource<T> source;

    final Action finallyAction;

    public SingleDoFinally(SingleSource<T> source, Action finallyAction) {
        this.source = source;
        this.finallyAction = finallyAction;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        source.subscribe(new DoFinallyObserver<>(observer, finallyAction));
    }

    /**
     * Extends AtomicInteger to hold the run-once flag without a separate field: 0 means the action
     * has not run yet, 1 means it has.
     */
    static final class DoFinallyObserver<T> extends AtomicInteger
            implements SingleObserver<T>, Disposable {
        final SingleObserver<? super T> downstream;

        final Action finallyAction;

        Disposable upstream;

        DoFinallyObserver(SingleObserver<? super T> downstream, Action finallyAction) {
            this.downstream = downstream;
            this.finallyAction = finallyAction;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // upstream is stored, and downstream subscribed, only when DisposableHelper.validate accepts d.
            if (DisposableHelper.validate(this.upstream, d)) {
                this.upstream = d;

                // Downstream receives this observer rather than d, so its dispose call passes
                // through dispose() below and triggers the action.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Downstream is signalled before runFinally, here and in onSuccess, so the action runs
            // only after the consumer has its result.
            downstream.onError(e);
            runFinally();
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
            runFinally();
        }

        @Override
        public boolean isDisposed() {
            return upstream.isDisposed();
        }

        @Override
        public void dispose() {
            upstream.dispose();
            runFinally();
        }

        void runFinally() {
            // Example: dispose on one thread and onSuccess on another both arrive here; only the
            // caller whose compareAndSet finds 0 runs the action, and the other returns.
            if (compareAndSet(0, 1)) {
                try {
                    finallyAction.run();
                } catch (Throwable ex) {
                    // Downstream has already terminated, so a failure of the action goes to
                    // Exceptions.throwIfFatal and RxJavaPlugins.onError instead.
                    Exceptions.throwIfFatal(ex);
                    RxJavaPlugins.onError(ex);
                }
            }
        }

    }

}
