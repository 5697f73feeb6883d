// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It answers "no consent required / no consent string" and shows no message, so the app's code runs.
package gg

import android.app.Activity
import android.os.Handler
import android.os.Looper
import fg.SpConfig
import pg.Regulation
import qg.ConsentPage
import rg.SPConsents
import zf.SpCallbacks
import zf.SpConsentLib

class SpConsentLibBuilder {
    var config: SpConfig? = null
    var authId: String? = null
    var activity: Activity? = null
    var listener: SpCallbacks? = null
}

/**
 * No message is ever needed here: each load reports, after the call returns and on the main
 * thread, consent ready with no consent strings and then the end of the flow.
 */
private class NoConsentLib(private val listener: SpCallbacks?) : SpConsentLib {
    private val handler = Handler(Looper.getMainLooper())
    private var disposed = false

    override fun loadMessage(authId: String?) = finish()

    override fun loadPrivacyManager(pmId: String, page: ConsentPage, regulation: Regulation) = finish()

    override fun dispose() {
        disposed = true
        handler.removeCallbacksAndMessages(null)
    }

    private fun finish() {
        handler.post {
            if (disposed) return@post
            listener?.onConsentReady(SPConsents())
            listener?.onSpFinished(SPConsents())
        }
    }
}

fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpConsentLibBuilder().apply(block)
    NoConsentLib(builder.listener)
}
