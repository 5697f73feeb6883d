/*
 * Java-callable factory for a resolver that returns a fixed size.
 */
package app.sizing

public object SizeResolvers {
    @JvmStatic
    public fun fixed(size: Size): SizeResolver = FixedSizeResolver(size)
}
