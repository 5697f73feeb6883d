package app.ext

import io.reactivex.rxjava3.functions.Consumer

/**
 * Adapts a Kotlin lambda to Consumer by forwarding accept.
 */
class AcceptConsumer<T>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
