/*
 * Four read-only boolean flags; only the fourth defaults to false.
 */
package app.ads

class FourFlags(
    val first: Boolean = true,
    val second: Boolean = true,
    val third: Boolean = true,
    val fourth: Boolean = false
)
