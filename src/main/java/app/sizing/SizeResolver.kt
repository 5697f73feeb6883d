/*
 * Contract for suspending until a Size can be produced.
 */
package app.sizing

public interface SizeResolver {
    public suspend fun resolveSize(): Size
}
