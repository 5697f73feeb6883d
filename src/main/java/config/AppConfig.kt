package config

/**
 * Build-wide switches read by the app's helpers.
 */
object AppConfig {
    /** Set by a debug build; errors are then printed as well as swallowed. */
    @JvmField
    var debug: Boolean = false
}
