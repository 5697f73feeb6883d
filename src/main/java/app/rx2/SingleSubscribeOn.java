package app.rx2;

import fk.r_2;
import fk.s_2;
import fk.t_2;
import fk.u_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Schedules the subscription of the source u_2 on the specified
 * scheduler.
 * @param <T> the value type
 */
public final class SingleSubscribeOn<T> extends s_2<T> {
    final u_2<? extends T> source;

    final r_2 scheduler;

    public SingleSubscribeOn(u_2<? extends T> source, r_2 scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        final SubscribeOnObserver<T> parent = new SubscribeOnObserver<>(observer, source);
        // Downstream gets parent before any work is scheduled, so it can dispose early.
        observer.a(parent);

        gk.c_2 f = scheduler.d(parent);

        // The scheduled task is stored in sequential, so dispose() cancels it along with upstream.
        parent.sequential.b(f);
    }

    static final class SubscribeOnObserver<T> extends AtomicReference<gk.c_2> implements t_2<T>, gk.c_2, Runnable {
        final t_2<? super T> downstream;
        
        final u_2<? extends T> source;
        
        final jk.e_2 sequential;

        SubscribeOnObserver(t_2<? super T> actual, u_2<? extends T> source) {
            this.downstream = actual;
            this.source = source;
            this.sequential = new jk.e_2();
        }
        
        @Override
        public void a(gk.c_2 d) {
            // Only the first upstream disposable is kept; downstream was already given this
            // observer.
            jk.b_2.setOnce(this, d);
        }

        @Override
        public void dispose() {
            jk.b_2.dispose(this);
            sequential.dispose();
        }

        @Override
        public void onSuccess(T value) {
            downstream.onSuccess(value);
        }

        @Override
        public void onError(Throwable e) {
            downstream.onError(e);
        }
        
        @Override
        public void run() {
            // Runs on the scheduler, so the source is subscribed on the scheduler's thread.
            source.a(this);
        }
    }
}
