package app.rx2;

import fk.s_2;
import fk.t_2;

/**
 * Signals a constant value.
 * @param <T> the value type
 */
public final class SingleJust<T> extends s_2<T> {
    final T value;

    public SingleJust(T value) {
        this.value = value;
    }

    @Override
    protected void k(t_2<? super T> observer) {

        // The disposable is passed but never checked, so onSuccess is always called, synchronously
        // on the subscribing thread.
        observer.a(gk.b_2.a());
        // The value is never null-checked here.
        observer.onSuccess(value);
    }

}
