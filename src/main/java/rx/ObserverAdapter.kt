package rx

import app.feed.Logger
import io.reactivex.rxjava3.observers.DisposableObserver

/**
 * An observer that only keeps the subscription, so the caller can dispose it; values are left to
 * the stream's own doOnNext steps and errors are logged.
 */
open class ObserverAdapter<T : Any> : DisposableObserver<T>() {
    override fun onNext(value: T) {
    }

    override fun onError(e: Throwable) {
        Logger.MAIN.warning("stream failed: %s", e)
    }

    override fun onComplete() {
    }
}
