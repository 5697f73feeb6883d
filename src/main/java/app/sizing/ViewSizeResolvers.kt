/*
 * Java-callable factory for view-based resolvers, which subtract padding unless told not to.
 */
package app.sizing

import android.view.View

public object ViewSizeResolvers {
    @JvmStatic
    public fun <T : View> forView(
        view: T,
        subtractPadding: Boolean = true
    ): ViewSizeResolver<T> = ViewSizeResolverImpl(view, subtractPadding)
}
