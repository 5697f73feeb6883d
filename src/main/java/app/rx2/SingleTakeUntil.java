/*
 * Relays the source Single's result unless a second Publisher emits, completes or fails first;
 * downstream then gets a CancellationException for an item or completion, or the Publisher's own
 * error. TakeUntilMainObserver's AtomicReference holds the source Disposable and is set to
 * DISPOSED by whichever path ends first, with getAndSet choosing one winner. OtherObserver holds
 * the Publisher's Subscription and is cancelled when the main side ends. The Publisher is
 * subscribed first, so an immediate signal from it ends the operator before the source starts.
 */
package app.rx2;

import io.reactivex.rxjava3.core.FlowableSubscriber;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.subscriptions.SubscriptionHelper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscription;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Mirrors the source Single until the other publisher emits or completes,
 * which ends it with a CancellationException.
 */
public final class SingleTakeUntil<T, U> extends Single<T> {
    final SingleSource<T> source;
    final Publisher<U> other;

    public SingleTakeUntil(SingleSource<T> source, Publisher<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        TakeUntilMainObserver<T> parent = new TakeUntilMainObserver<>(observer);
        // Downstream gets the main observer first, so it can dispose both sides before either
        // subscription happens.
        observer.onSubscribe(parent);
        other.subscribe(parent.otherObserver);
        source.subscribe(parent);
    }

    static final class TakeUntilMainObserver<T> extends AtomicReference<Disposable> implements SingleObserver<T>, Disposable {
        final SingleObserver<? super T> downstream;

        final OtherObserver otherObserver;

        TakeUntilMainObserver(SingleObserver<? super T> downstream) {
            this.downstream = downstream;
            this.otherObserver = new OtherObserver(this);
        }

        @Override
        public void onSubscribe(Disposable ad) {
            // If the other Publisher has already ended things, the field is DISPOSED and setOnce
            // disposes ad at once.
            DisposableHelper.setOnce(this, ad);
        }

        @Override
        public boolean isDisposed() {
            return DisposableHelper.isDisposed(get());
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
            otherObserver.dispose2();
        }

        @Override
        public void onSuccess(T t) {
            // Cancels the other Publisher first so it cannot raise a CancellationException after
            // the success.
            otherObserver.dispose2();
            // The plain get skips an atomic write when already disposed; getAndSet then decides
            // the race, so at most one of onSuccess, onError and error signals downstream.
            Disposable a = get();
            if (a != DisposableHelper.DISPOSED) {
                a = getAndSet(DisposableHelper.DISPOSED);
                if (a != DisposableHelper.DISPOSED) {
                    downstream.onSuccess(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            otherObserver.dispose2();
            Disposable a = get();
            if (a != DisposableHelper.DISPOSED) {
                a = getAndSet(DisposableHelper.DISPOSED);
                if (a != DisposableHelper.DISPOSED) {
                    downstream.onError(t);
                    return;
                }
            }
            // Losing errors are never dropped silently; they go to RxJavaPlugins.onError.
            RxJavaPlugins.onError(t);
        }

        void error(Throwable ex) {
            Disposable a = get();
            if (a != DisposableHelper.DISPOSED) {
                a = getAndSet(DisposableHelper.DISPOSED);
                if (a != DisposableHelper.DISPOSED) {
                    // a is null when the other side ends before the source has called onSubscribe;
                    // otherwise the source's Disposable is disposed here.
                    if (a != null) {
                        a.dispose();
                    }
                    downstream.onError(ex);
                    return;
                }
            }
            RxJavaPlugins.onError(ex);
        }
    }

    static final class OtherObserver extends AtomicReference<Subscription> implements FlowableSubscriber<Object> {
        final TakeUntilMainObserver<?> main;

        OtherObserver(TakeUntilMainObserver<?> main) {
            this.main = main;
        }

        public void dispose2() {
            SubscriptionHelper.cancel(this);
        }

        @Override
        public void onSubscribe(Subscription s) {
            // Requests Long.MAX_VALUE, so the first item arrives without further requests.
            SubscriptionHelper.setOnce(this, s, Long.MAX_VALUE);
        }

        @Override
        public void onNext(Object t) {
            // Only the call that actually cancels the Subscription reports, so a second item or
            // one after dispose2 does nothing.
            if (SubscriptionHelper.cancel(this)) {
                main.error(new CancellationException());
            }
        }

        @Override
        public void onError(Throwable t) {
            // Errors from other reach the main observer; it decides whether they go downstream or
            // to RxJavaPlugins.onError.
            main.error(t);
        }

        @Override
        public void onComplete() {
            // Checks and sets CANCELLED so completion after onNext or dispose2 reports nothing
            // more; lazySet is enough because one Publisher signals serially.
            if (this.get() != SubscriptionHelper.CANCELLED) {
                this.lazySet(SubscriptionHelper.CANCELLED);
                main.error(new CancellationException());
            }
        }
    }
}
