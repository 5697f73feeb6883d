// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package og

/** The consent service's environment. */
enum class Environment { STAGE, PUBLIC }
