package config

/** The user's language ("en") and locale ("en_US") sent with every API request. */
interface LocaleProvider {
    val language: String
    val locale: String
}
