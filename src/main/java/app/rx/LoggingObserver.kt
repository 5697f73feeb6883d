/*
 * A MaybeObserver that ignores every outcome except errors, whose stack traces it prints only
 * while AppConfig.debug is set.
 */
package app.rx

import config.AppConfig
import io.reactivex.rxjava3.core.MaybeObserver
import io.reactivex.rxjava3.disposables.Disposable

class LoggingObserver<T> : MaybeObserver<T> {
    override fun onSubscribe(d: Disposable) {
        // No-op
    }

    override fun onSuccess(t: T) {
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
