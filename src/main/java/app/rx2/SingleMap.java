package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

import java.util.Objects;

public final class SingleMap<T, R> extends s_2<R> {
    final u_2<? extends T> source;
    final ik.g_2<? super T, ? extends R> mapper;

    public SingleMap(u_2<? extends T> source, ik.g_2<? super T, ? extends R> mapper) {
        this.source = source;
        this.mapper = mapper;
    }
    
    @Override
    protected void k(t_2<? super R> observer) {
        source.a(new MapObserver<>(observer, mapper));
    }

    static final class MapObserver<T, R> implements t_2<T> {
        final t_2<? super R> downstream;
        final ik.g_2<? super T, ? extends R> mapper;

        MapObserver(t_2<? super R> observer, ik.g_2<? super T, ? extends R> mapper) {
            this.downstream = observer;
            this.mapper = mapper;
        }

        @Override
        public void a(gk.c_2 d) {
            downstream.a(d);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }

        /**
         * If the mapper throws or returns null, downstream gets onError instead of onSuccess.
         */
        @Override
        public void onSuccess(T value) {
            R result;
            try {
                result = mapper.apply(value);
                Objects.requireNonNull(result, "The mapper function returned a null value.");
            } catch (Throwable ex) {
                hk.b_2.b(ex);
                // Routes the error through this observer's own onError, which forwards it
                // downstream.
                onError(ex);
                return;
            }

            downstream.onSuccess(result);
        }

    }

}
