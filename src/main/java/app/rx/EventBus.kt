package app.rx

import cl.b_2
import cl.e_2
import fk.l_2

class EventBus<T> {
    /**
     * Created once per bus; stream and emit share this one subject.
     */
    private val subject: e_2<T> = b_2.V0<T>().T0()

    val stream: l_2<T>
        get() = subject

    fun emit(value: T) {
        subject.b(value)
    }
}
