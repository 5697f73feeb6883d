package app.text

/**
 * The text with its runs of whitespace (spaces, tabs, line breaks) collapsed to single spaces and
 * trimmed at both ends, or null when nothing is left.
 */
fun String.cleanOrNull(): String? =
    trim().replace(WHITESPACE_RUN, " ").takeIf { it.isNotEmpty() }

private val WHITESPACE_RUN = Regex("\\s+")
