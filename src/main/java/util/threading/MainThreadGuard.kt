/*
 * Reports whether the caller is on the main looper, and otherwise fails the given Rx observer with
 * an IllegalStateException naming the current thread.
 */
package util.threading

import android.os.Looper
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

object MainThreadGuard {
    @Suppress("unused")
    fun checkMainThread(observer: Observer<*>): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The Rx observer contract requires onSubscribe before any onError, so an empty
            // disposable is delivered first.
            observer.onSubscribe(Disposable.empty())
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
