package app.rx2;

import fk.t_2;
import fk.u_2;

public final class SingleToFlowable<T> extends fk.f_2<T> {
    final u_2<? extends T> source;

    public SingleToFlowable(u_2<? extends T> source) {
        this.source = source;
    }

    @Override
    public void n(in.b_2<? super T> s) {
        this.source.a(new SingleToFlowableObserver<>(s));
    }

    /**
     * Emits at most one value, because the source is a Single.
     */
    static final class SingleToFlowableObserver<T> extends vk.b_2<T> implements t_2<T> {
        gk.c_2 upstream;

        SingleToFlowableObserver(in.b_2<? super T> downstream) {
            super(downstream);
        }

        @Override
        public void a(gk.c_2 d) {
            // The first accepted disposable is stored, and this observer is passed to a.c.
            if (jk.b_2.validate(this.upstream, d)) {
                this.upstream = d;
                a.c(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            // The value is handed to e(), inherited from vk.b_2.
            this.e(value);
        }

        @Override
        public void onError(Throwable e) {
            a.onError(e);
        }

        @Override
        public void cancel() {
            super.cancel();
            // Cancelling also disposes the Single's upstream disposable.
            this.upstream.dispose();
        }
    }
}
