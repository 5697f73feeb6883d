package app.rx

import io.reactivex.rxjava3.subjects.PublishSubject as b_2
import io.reactivex.rxjava3.subjects.Subject as e_2
import io.reactivex.rxjava3.core.Observable as l_2

/**
 * Something that lets you send and receive [Message]s
 */
class MessageBus<T : MessageBus.Message<out M>, M : Enum<*>> {
    /**
     * One subject per bus. T limits emitted items to Message subclasses whose payload is an enum
     * of type M.
     */
    private val subject: e_2<T> = b_2.create<T>().toSerialized()

    val stream: l_2<T>
        get() = subject

    fun emit(message: T) {
        subject.onNext(message)
    }

    /**
     * A message that you can send or receive from a [MessageBus].
     */
    abstract class Message<M : Enum<*>>(val message: M)
}
