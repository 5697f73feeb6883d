package errors

/**
 * Thrown when a stored value cannot be converted to or from its object form.
 */
class ConversionException(message: String) : RuntimeException(message)
