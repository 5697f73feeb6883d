package text

import java.text.Normalizer

/**
 * The text in Unicode composed form (NFC) with its runs of whitespace collapsed to single spaces
 * and trimmed, so two spellings of the same text compare equal.
 */
fun String.normalize(): String =
    Normalizer.normalize(this, Normalizer.Form.NFC).trim().replace(WHITESPACE_RUN, " ")

private val WHITESPACE_RUN = Regex("\\s+")
