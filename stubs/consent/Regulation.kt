// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package pg

/** The privacy regulations a consent message can be for. */
enum class Regulation { GDPR, CCPA }
