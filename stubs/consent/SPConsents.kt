// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package rg

/** The user's consent per regulation; null where the regulation has none. */
class SPConsents(
    val gdpr: RegulationConsent? = null,
    val ccpa: RegulationConsent? = null,
)

class RegulationConsent(val userConsent: UserConsent?)

class UserConsent(val consentString: String?)
