// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package og

/** The consent service's environment. */
enum class Environment { STAGE, PUBLIC }
