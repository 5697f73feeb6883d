// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package sg

import android.content.Context
import pg.Regulation
import rg.SPConsents

/** The consent stored on the device. This stand-in stores none. */
object ConsentLibrary {
    /** Clears the stored consent; there is none to clear. */
    fun clearAllData(context: Context) {}

    /** Whether [regulation] applies to the user: never, since no consent is required. */
    fun isApplicable(context: Context, regulation: Regulation): Boolean = false

    /** The stored consent: no consent strings. */
    fun getConsent(context: Context): SPConsents = SPConsents()
}
