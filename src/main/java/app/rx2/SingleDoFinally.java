package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Calls an action after the current Single terminates.
 *
 * @param <T> the value type
 */
public final class SingleDoFinally<T> extends s_2<T> {
    final u_2<T> source;

    final ik.a_2 finallyAction;

    public SingleDoFinally(u_2<T> source, ik.a_2 finallyAction) {
        this.source = source;
        this.finallyAction = finallyAction;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        source.a(new DoFinallyObserver<>(observer, finallyAction));
    }

    /**
     * The AtomicInteger value moves from 0 to 1 once, so the action runs at most once.
     */
    static final class DoFinallyObserver<T> extends AtomicInteger
            implements t_2<T>, gk.c_2 {
        final t_2<? super T> downstream;

        final ik.a_2 finallyAction;

        gk.c_2 upstream;

        DoFinallyObserver(t_2<? super T> downstream, ik.a_2 finallyAction) {
            this.downstream = downstream;
            this.finallyAction = finallyAction;
        }

        @Override
        public void a(gk.c_2 d) {
            // upstream is stored, and downstream subscribed, only when jk.b_2.validate accepts d.
            if (jk.b_2.validate(this.upstream, d)) {
                this.upstream = d;

                downstream.a(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Downstream is signalled first; the action runs after it.
            downstream.onError(e);
            runFinally();
        }

        @Override
        public void onSuccess(T value) {
            // Downstream is signalled first; the action runs after it.
            downstream.onSuccess(value);
            runFinally();
        }

        @Override
        public void dispose() {
            // A dispose that races with a terminal signal still runs the action only once.
            upstream.dispose();
            runFinally();
        }

        void runFinally() {
            // Whichever caller wins the compareAndSet from 0 to 1 runs the action; later calls do
            // nothing.
            if (compareAndSet(0, 1)) {
                try {
                    finallyAction.run();
                } catch (Throwable ex) {
                    // Downstream has already terminated, so a failure of the action goes to
                    // hk.b_2.b and al.a_2.s instead.
                    hk.b_2.b(ex);
                    al.a_2.s(ex);
                }
            }
        }

    }

}
