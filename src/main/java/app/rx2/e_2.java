package app.rx2;

import fk.s_2;
import fk.t_2;
import fk.u_2;

/**
 * Subscribes the observer directly to the wrapped source.
 * @param <T> the value type
 */
public final class e_2<T> extends s_2<T> {
    
    final u_2<T> source;

    public e_2(u_2<T> source) {
        this.source = source;
    }

    @Override
    protected void k(t_2<? super T> observer) {
        // No wrapper: the observer gets the source's signals and disposable unchanged.
        source.a(observer);
    }

}
