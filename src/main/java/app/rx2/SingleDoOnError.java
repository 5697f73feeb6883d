package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

/**
 * Calls a consumer if the source Single fails with an error.
 * @param <T> the value type
 */
public final class SingleDoOnError<T> extends s_2<T> {
    final u_2<T> source;
    final ik.f_2<? super Throwable> onErrorAction;

    public SingleDoOnError(u_2<T> source, ik.f_2<? super Throwable> onErrorAction) {
        this.source = source;
        this.onErrorAction = onErrorAction;
    }

    @Override
    protected void k(final t_2<? super T> observer) {
        source.a(new OnErrorObserver(observer));
    }

    /**
     * Inner rather than static, so it can read onErrorAction from the enclosing instance.
     */
    final class OnErrorObserver implements t_2<T> {

        private final t_2<? super T> downstream;

        OnErrorObserver(t_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void a(gk.c_2 d) {
            downstream.a(d);
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            try {
                // Runs before downstream.onError, so the consumer sees the error first.
                onErrorAction.accept(e);
            } catch (Throwable ex) {
                hk.b_2.b(ex);
                // Downstream gets an hk.a_2 that holds both the original error and the consumer's
                // failure.
                e = new hk.a_2(e, ex);
            }
            downstream.onError(e);
        }

    }
}
