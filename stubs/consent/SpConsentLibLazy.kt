// Stand-in for the consent SDK (a consent-management platform library that is not served here).
// It shows no message: no regulation applies, and a finished flow keeps a US-privacy string saying so.
package gg

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import fg.SpConfig
import pg.Regulation
import qg.ConsentPage
import rg.SPConsents
import sg.ConsentLibrary
import zf.SpCallbacks
import zf.SpConsentLib

class SpConsentLibBuilder {
    var config: SpConfig? = null
    var authId: String? = null
    var activity: Activity? = null
    var listener: SpCallbacks? = null
}

/**
 * No message is ever needed here: each load finishes the flow after the call returns, on the main
 * thread: the library keeps its outcome, then consent ready and the end of the flow are reported.
 */
private class NoConsentLib(private val context: Context?, private val listener: SpCallbacks?) : SpConsentLib {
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
            context?.let { ConsentLibrary.storeFinishedFlow(it) }
            val consents = context?.let { ConsentLibrary.getConsent(it) } ?: SPConsents()
            listener?.onConsentReady(consents)
            listener?.onSpFinished(consents)
        }
    }
}

fun spConsentLibLazy(block: SpConsentLibBuilder.() -> Unit): Lazy<SpConsentLib> = lazy {
    val builder = SpConsentLibBuilder().apply(block)
    NoConsentLib(builder.activity?.applicationContext, builder.listener)
}
