/*
 * Fans values out to current subscribers; post and events are only aliases for emit and stream.
 */
package app.rx

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import io.reactivex.rxjava3.core.Observable

class EventBus<T> {
    /**
     * Late subscribers miss earlier values, and toSerialized lets emit be called from several
     * threads.
     */
    private val subject: Subject<T> = PublishSubject.create<T>().toSerialized()

    val stream: Observable<T>
        get() = subject

    fun emit(value: T) {
        subject.onNext(value)
    }

    fun post(value: T) = emit(value)

    fun events(): Observable<T> = stream
}
