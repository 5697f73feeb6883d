package app.rx

import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.subjects.Subject
import io.reactivex.rxjava3.core.Observable

/**
 * Something that lets you send and receive [Message]s
 */
class MessageBus<T : MessageBus.Message<out M>, M : Enum<*>> {
    /**
     * One subject per bus. T limits emitted items to Message subclasses whose payload is an enum
     * of type M.
     */
    private val subject: Subject<T> = PublishSubject.create<T>().toSerialized()

    val stream: Observable<T>
        get() = subject

    fun emit(message: T) {
        subject.onNext(message)
    }

    /**
     * A message that you can send or receive from a [MessageBus].
     */
    abstract class Message<M : Enum<*>>(val message: M)
}
