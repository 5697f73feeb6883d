package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

/**
 * Calls a consumer with the success item of the upstream Single successfully.
 * @param <T> the value type
 */
public final class SingleDoOnSuccess<T> extends s_2<T> {
    final u_2<T> source;
    final ik.f_2<? super T> onSuccessAction;

    public SingleDoOnSuccess(u_2<T> source, ik.f_2<? super T> onSuccess) {
        this.source = source;
        this.onSuccessAction = onSuccess;
    }

    @Override
    protected void k(final t_2<? super T> observer) {
        source.a(new DoOnSuccessObserver(observer));
    }

    /**
     * Inner rather than static, so it can read onSuccessAction from the enclosing instance.
     */
    final class DoOnSuccessObserver implements t_2<T> {

        final t_2<? super T> downstream;

        DoOnSuccessObserver(t_2<? super T> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void a(gk.c_2 d) {
            downstream.a(d);
        }

        @Override
        public void onSuccess(T value) {
            try {
                // The consumer runs before downstream receives the value.
                onSuccessAction.accept(value);
            } catch (Throwable ex) {
                hk.b_2.b(ex);
                // A throwing consumer turns the success into an error, and the value is never
                // delivered.
                downstream.onError(ex);
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

    }

}
