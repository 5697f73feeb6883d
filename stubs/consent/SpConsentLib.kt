// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package zf

import android.view.View
import dg.NativeMessage
import pg.Regulation
import qg.ConsentAction
import qg.ConsentPage
import rg.SPConsents

/** Handles a native consent message; this stand-in never sends one. */
interface MessageController

/** What a consent library reports back to the app. */
interface SpCallbacks {
    fun onUIReady(view: View)
    fun onAction(view: View, consentAction: ConsentAction): ConsentAction
    fun onConsentReady(consent: SPConsents)
    fun onError(error: Throwable)
    fun onUIFinished(view: View)
    fun onNativeMessageReady(message: NativeMessage, messageController: MessageController)
    fun onNoIntentActivitiesFound(url: String)
    fun onSpFinished(sPConsents: SPConsents)
}

/** Loads consent messages and the privacy manager for one activity. */
interface SpConsentLib {
    fun loadMessage(authId: String?)
    fun loadPrivacyManager(pmId: String, page: ConsentPage, regulation: Regulation)
    fun dispose()
}
