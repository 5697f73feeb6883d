package app.rx2;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;

/**
 * Subscribes the observer directly to the wrapped source.
 * @param <T> the value type
 */
public final class e_2<T> extends Single<T> {
    
    final SingleSource<T> source;

    public e_2(SingleSource<T> source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(SingleObserver<? super T> observer) {
        // No wrapper: the observer gets the source's signals and disposable unchanged.
        source.subscribe(observer);
    }

}
