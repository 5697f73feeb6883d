package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

/**
 * Calls a consumer with the gk.c_2 of the Single when a t_2 subscribes.
 *
 * @param <T> the value type
 */
public final class SingleDoOnSubscribe<T> extends s_2<T> {
    final u_2<T> source;
    final ik.f_2<? super gk.c_2> onSubscribeAction;

    public SingleDoOnSubscribe(u_2<T> source, ik.f_2<? super gk.c_2> onSubscribeAction) {
        this.source = source;
        this.onSubscribeAction = onSubscribeAction;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        source.a(new DoOnSubscribeObserver<>(observer, onSubscribeAction));
    }

    static final class DoOnSubscribeObserver<T> implements t_2<T> {
        final t_2<? super T> downstream;

        final ik.f_2<? super gk.c_2> onSubscribeAction;

        /**
         * Set when the action fails; it blocks any later success or error from reaching
         * downstream.
         */
        boolean done;

        DoOnSubscribeObserver(t_2<? super T> downstream, ik.f_2<? super gk.c_2> onSubscribeAction) {
            this.downstream = downstream;
            this.onSubscribeAction = onSubscribeAction;
        }

        @Override
        public void a(gk.c_2 d) {
            // The consumer sees d before downstream is subscribed.
            try {
                onSubscribeAction.accept(d);
            } catch (Throwable ex) {
                hk.b_2.b(ex);
                done = true;
                // Upstream is disposed, and downstream gets the failure through jk.c_2.error
                // instead of d.
                d.dispose();
                jk.c_2.error(ex, downstream);
                return;
            }

            // Downstream receives the upstream disposable directly, not a wrapper.
            downstream.a(d);
        }

        @Override
        public void onSuccess(T value) {
            if (done) {
                return;
            }

            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                // After a failed subscribe action, late errors go to al.a_2.s instead of
                // downstream.
                al.a_2.s(e);
                return;
            }
            downstream.onError(e);
        }


    }
}
