package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Mirrors the source Single until the other publisher emits or completes,
 * which ends it with a CancellationException.
 */
public final class SingleTakeUntil<T, U> extends s_2<T> {
    final u_2<T> source;
    final in.a_2<U> other;

    public SingleTakeUntil(u_2<T> source, in.a_2<U> other) {
        this.source = source;
        this.other = other;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        // One shared reference decides the outcome: the first of success, error or other-signal to
        // swap in DISPOSED wins.
        TakeUntilMainObserver<T> parent = new TakeUntilMainObserver<>(observer);
        observer.a(parent);
        // other is subscribed before source, so an early signal from other ends the Single before
        // source runs.
        other.a(parent.otherObserver);
        source.a(parent);
    }

    static final class TakeUntilMainObserver<T> extends AtomicReference<gk.c_2> implements t_2<T>, gk.c_2 {
        final t_2<? super T> downstream;

        final OtherObserver otherObserver;

        TakeUntilMainObserver(t_2<? super T> downstream) {
            this.downstream = downstream;
            this.otherObserver = new OtherObserver(this);
        }

        @Override
        public void a(gk.c_2 ad) {
            jk.b_2.setOnce(this, ad);
        }

        @Override
        public void dispose() {
            jk.b_2.dispose(this);
            // Disposing also cancels the subscription to other.
            otherObserver.dispose2();
        }

        @Override
        public void onSuccess(T t) {
            // other is cancelled first, so it cannot fire after the source has terminated.
            otherObserver.dispose2();
            gk.c_2 a = get();
            // A plain get() first avoids the atomic write when the Single is already disposed.
            if (a != jk.b_2.DISPOSED) {
                a = getAndSet(jk.b_2.DISPOSED);
                if (a != jk.b_2.DISPOSED) {
                    // Only the caller whose getAndSet saw a value other than DISPOSED signals
                    // downstream.
                    downstream.onSuccess(t);
                }
            }
        }

        @Override
        public void onError(Throwable t) {
            otherObserver.dispose2();
            gk.c_2 a = get();
            if (a != jk.b_2.DISPOSED) {
                a = getAndSet(jk.b_2.DISPOSED);
                if (a != jk.b_2.DISPOSED) {
                    downstream.onError(t);
                    return;
                }
            }
            // Losing errors are never dropped silently; they go to al.a_2.s.
            al.a_2.s(t);
        }

        /**
         * Called from OtherObserver; the source has not terminated, so its disposable is disposed
         * here.
         */
        void error(Throwable ex) {
            gk.c_2 a = get();
            if (a != jk.b_2.DISPOSED) {
                a = getAndSet(jk.b_2.DISPOSED);
                if (a != jk.b_2.DISPOSED) {
                    // a is null when other fires before the source has subscribed.
                    if (a != null) {
                        a.dispose();
                    }
                    downstream.onError(ex);
                    return;
                }
            }
            al.a_2.s(ex);
        }
    }

    static final class OtherObserver extends AtomicReference<in.c_2> implements fk.g_2<Object> {
        final TakeUntilMainObserver<?> main;

        OtherObserver(TakeUntilMainObserver<?> main) {
            this.main = main;
        }

        public void dispose2() {
            vk.c_2.cancel(this);
        }

        @Override
        public void c(in.c_2 s) {
            // Requests Long.MAX_VALUE, so other is never limited by backpressure.
            vk.c_2.setOnce(this, s, Long.MAX_VALUE);
        }

        @Override
        public void b(Object t) {
            // Only the call that actually cancels raises the error, so repeated items from other
            // give one CancellationException.
            if (vk.c_2.cancel(this)) {
                main.error(new CancellationException());
            }
        }

        @Override
        public void onError(Throwable t) {
            // Errors from other reach the main observer; it decides whether they go downstream or
            // to al.a_2.s.
            main.error(t);
        }

        @Override
        public void onComplete() {
            // The check and lazySet keep a completion that follows an item from raising a second
            // error.
            if (this.get() != vk.c_2.CANCELLED) {
                this.lazySet(vk.c_2.CANCELLED);
                main.error(new CancellationException());
            }
        }
    }
}
