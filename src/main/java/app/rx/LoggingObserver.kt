package app.rx

import config.AppConfig
import io.reactivex.rxjava3.core.MaybeObserver as i_2
import io.reactivex.rxjava3.disposables.Disposable as c_2

class LoggingObserver<T> : i_2<T> {
    override fun onSubscribe(d: c_2) {
        // No-op
    }

    override fun onSuccess(t: T) {
        // No-op
    }

    /**
     * Errors never reach the caller; the stack trace is printed only when AppConfig.debug is set.
     */
    override fun onError(e: Throwable) {
        if (AppConfig.debug) {
            e.printStackTrace()
        }
    }

    override fun onComplete() {
        // No-op
    }
}
