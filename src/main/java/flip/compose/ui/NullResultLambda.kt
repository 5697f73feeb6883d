/*
 * Ignores its argument and returns null for any input.
 */
package flip.compose.ui

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object NullResultLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(result: Any?): Nothing? = null
}
