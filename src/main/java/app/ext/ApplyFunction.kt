package app.ext

import io.reactivex.rxjava3.functions.Function

/**
 * Adapts a Kotlin lambda to Function by forwarding apply.
 */
class ApplyFunction<T, R>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R = function(t)
}
