// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package pg

/** The privacy regulations a consent message can be for. */
enum class Regulation { GDPR, CCPA }
