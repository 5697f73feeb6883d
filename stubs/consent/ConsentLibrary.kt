// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package sg

import android.content.Context
import pg.Regulation
import rg.RegulationConsent
import rg.SPConsents
import rg.UserConsent

/**
 * The consent stored on the device, in preferences of its own: what a finished message flow keeps
 * for a user outside the GDPR area, a US-privacy string saying the regulation doesn't apply.
 */
object ConsentLibrary {
    private const val CCPA_CONSENT = "ccpa_consent_string"

    /** A US-privacy string (version 1) that signals nothing, as the regulation doesn't apply. */
    private const val US_PRIVACY_NOT_APPLICABLE = "1---"

    private fun storage(context: Context) = context.getSharedPreferences("consent_library", Context.MODE_PRIVATE)

    /** Keeps the outcome of a finished message flow. */
    fun storeFinishedFlow(context: Context) {
        storage(context).edit().putString(CCPA_CONSENT, US_PRIVACY_NOT_APPLICABLE).commit()
    }

    /** Clears the stored consent. */
    fun clearAllData(context: Context) {
        storage(context).edit().clear().commit()
    }

    /** Whether [regulation] applies to the user: never, since no consent is required. */
    fun isApplicable(context: Context, regulation: Regulation): Boolean = false

    /** The stored consent: the US-privacy string once a flow has finished, else none. */
    fun getConsent(context: Context): SPConsents =
        SPConsents(ccpa = storage(context).getString(CCPA_CONSENT, null)?.let { RegulationConsent(UserConsent(it)) })
}
