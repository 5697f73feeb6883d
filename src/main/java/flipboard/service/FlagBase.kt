package flipboard.service

/**
 * Base class for flags with a given value.
 */
sealed class FlagBase(private val enabled: Boolean)
