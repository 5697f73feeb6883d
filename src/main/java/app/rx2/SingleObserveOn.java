package app.rx2;

import fk.r_2;
import fk.s_2;
import fk.t_2;
import fk.u_2;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Delivers the success or error signal of the current Single on the given
 * scheduler.
 * @param <T> the value type
 */
public final class SingleObserveOn<T> extends s_2<T> {

    final u_2<T> source;

    final r_2 scheduler;
    
    public SingleObserveOn(u_2<T> source, r_2 scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        source.a(new ObserveOnObserver<>(observer, scheduler));
    }

    /**
     * The reference first holds the upstream disposable, then the scheduled delivery task, so
     * dispose cancels whichever is current.
     */
    static final class ObserveOnObserver<T> 
    extends AtomicReference<gk.c_2> 
    implements t_2<T>, gk.c_2, Runnable {
        final t_2<? super T> downstream;

        final r_2 scheduler;
        
        T value;

        Throwable error;

        ObserveOnObserver(t_2<? super T> downstream, r_2 scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void a(gk.c_2 d) {
            // Downstream is subscribed only when the first disposable is set; later calls do not
            // resubscribe it.
            if (jk.b_2.setOnce(this, d)) {
                downstream.a(this);
            }
        }

        @Override
        public void dispose() {
            jk.b_2.dispose(this);
        }

        @Override
        public void onSuccess(T value) {
            // value is written before scheduling; run() reads it on the scheduler's thread.
            this.value = value;
            // Swapping upstream for the task lets dispose() cancel a pending delivery.
            jk.b_2.replace(this, scheduler.d(this));
        }

        @Override
        public void onError(Throwable e) {
            this.error = e;
            jk.b_2.replace(this, scheduler.d(this));
        }

        @Override
        public void run() {
            // error is checked first; when it is null, run() delivers value, even a null one.
            Throwable ex = error;
            if (ex != null) {
                downstream.onError(ex);
            } else {
                downstream.onSuccess(value);
            }
        }
        
    }
    
}
