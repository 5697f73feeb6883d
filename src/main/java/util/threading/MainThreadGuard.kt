package util.threading

import android.os.Looper
import fk.q_2
import gk.b_2

object MainThreadGuard {
    @Suppress("unused")
    fun checkMainThread(observer: q_2<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.a(b_2.b())
            observer.onError(
                IllegalStateException(
                    "Expected to be called on the main thread but was " + Thread.currentThread().name
                )
            )
            return false
        }
        return true
    }
}
