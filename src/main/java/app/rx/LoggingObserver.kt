package app.rx

import config.AppConfig
import fk.i_2
import gk.c_2

class LoggingObserver<T> : i_2<T> {
    override fun a(d: c_2) {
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
