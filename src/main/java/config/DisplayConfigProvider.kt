package config

/** The device's screen, as API requests describe it. */
interface DisplayConfigProvider {
    /** The screen diagonal in inches. */
    val screenSize: String

    /** "tablet" or "phone". */
    val variant: String
}
