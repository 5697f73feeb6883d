package app.ext

import io.reactivex.rxjava3.functions.Consumer as f_2

/**
 * Adapts a Kotlin lambda to f_2 by forwarding accept.
 */
class AcceptConsumer<T>(private val function: (T) -> Unit) : f_2<T> {
    override fun accept(t: T) {
        function(t)
    }
}
