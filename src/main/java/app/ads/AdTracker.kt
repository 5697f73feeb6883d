/*
 * Base for ad measurement trackers: each subclass supplies an OMID session, and this class starts
 * it, finishes it and reports impressions on it. Any exception is logged through
 * OmidManager.logger and the call returns null instead of throwing.
 */
package app.ads

import com.iab.omid.library.flipboard.adsession.AdEvents
import com.iab.omid.library.flipboard.adsession.AdSession

sealed class AdTracker {
    abstract val session: AdSession
    protected val adEvents: AdEvents by lazy {
        AdEvents.createAdEvents(session)
    }
    protected var isLoaded = false

    fun startSession() =
        try {
            session.start()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }

    open fun finish() =
        try {
            session.finish()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }

    fun trackImpression() =
        try {
            // The loaded event is sent at most once per tracker, and VideoAdSession.loadVideo sets
            // the same flag.
            if (!isLoaded) {
                adEvents.loaded()
                isLoaded = true
            }
            adEvents.impressionOccurred()
        } catch (e: Exception) {
            OmidManager.logger.invoke(e, null)
            null
        }
}
