package app.rx

import config.AppConfig
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Subscribes a stream for its side effects only: values and completion are dropped, and errors
 * are swallowed (printed when AppConfig.debug is set) so that they never crash the caller.
 */
open class ActionCallback<T> : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        // No-op
    }

    override fun onNext(t: T) {
        // No-op
    }

    override fun onError(e: Throwable) {
        if (AppConfig.debug) {
            e.printStackTrace()
        }
    }

    override fun onComplete() {
        // No-op
    }
}
