package app.ext

/**
 * printf-style formatting for display strings and SQL templates, in the default locale.
 */
object StringFormatter {
    @JvmStatic
    fun format(format: String, vararg args: Any?): String = String.format(format, *args)
}

/**
 * Same as [StringFormatter.format], for callers that import the bare function.
 */
fun format(format: String, vararg args: Any?): String = StringFormatter.format(format, *args)
