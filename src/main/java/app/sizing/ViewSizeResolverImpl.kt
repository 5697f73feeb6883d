/*
 * Binds a view and the padding flag to the shared awaitSize helper; resolvers for the same view
 * and flag compare equal.
 */
package app.sizing

import android.view.View

public class ViewSizeResolverImpl<T : View> (
    override val view: T,
    override val subtractPadding: Boolean
) : ViewSizeResolver<T> {

    override suspend fun resolveSize() = ViewSizeResolver.ViewSizeResolverHelper.awaitSize(this)

    override fun equals(other: Any?) = other is ViewSizeResolverImpl<*> &&
            view == other.view &&
            subtractPadding == other.subtractPadding

    override fun hashCode() = 31 * view.hashCode() + subtractPadding.hashCode()
}
