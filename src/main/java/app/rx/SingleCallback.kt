package app.rx

import config.AppConfig
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The Single form of [ActionCallback]: the result is dropped and errors are swallowed (printed
 * when AppConfig.debug is set).
 */
open class SingleCallback<T> : SingleObserver<T> {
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
}
