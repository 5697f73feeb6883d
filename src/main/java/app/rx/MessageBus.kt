package app.rx

import cl.b_2
import cl.e_2
import fk.l_2

/**
 * Something that lets you send and receive [Message]s
 */
class MessageBus<T : MessageBus.Message<out M>, M : Enum<*>> {
    /**
     * One subject per bus. T limits emitted items to Message subclasses whose payload is an enum
     * of type M.
     */
    private val subject: e_2<T> = b_2.V0<T>().T0()

    val stream: l_2<T>
        get() = subject

    fun emit(message: T) {
        subject.b(message)
    }

    /**
     * A message that you can send or receive from a [MessageBus].
     */
    abstract class Message<M : Enum<*>>(val message: M)
}
