package app.rx

import io.reactivex.rxjava3.subjects.PublishSubject as b_2
import io.reactivex.rxjava3.subjects.Subject as e_2
import io.reactivex.rxjava3.core.Observable as l_2

class EventBus<T> {
    /**
     * Created once per bus; stream and emit share this one subject.
     */
    private val subject: e_2<T> = b_2.create<T>().toSerialized()

    val stream: l_2<T>
        get() = subject

    fun emit(value: T) {
        subject.onNext(value)
    }

    fun post(value: T) = emit(value)

    fun events(): l_2<T> = stream
}
