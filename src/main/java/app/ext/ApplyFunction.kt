package app.ext

import io.reactivex.rxjava3.functions.Function as g_2

/**
 * Adapts a Kotlin lambda to g_2 by forwarding apply.
 */
class ApplyFunction<T, R>(private val function: (T) -> R) : g_2<T, R> {
    override fun apply(t: T): R = function(t)
}
