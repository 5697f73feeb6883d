package util.threading

import android.os.Looper
import io.reactivex.rxjava3.core.Observer as q_2
import io.reactivex.rxjava3.disposables.Disposable as b_2

object MainThreadGuard {
    @Suppress("unused")
    fun checkMainThread(observer: q_2<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            observer.onSubscribe(b_2.empty())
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
