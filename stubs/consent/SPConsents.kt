// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package rg

/** The user's consent per regulation; null where the regulation has none. */
class SPConsents(
    val gdpr: RegulationConsent? = null,
    val ccpa: RegulationConsent? = null,
)

class RegulationConsent(val userConsent: UserConsent?)

class UserConsent(val consentString: String?)
