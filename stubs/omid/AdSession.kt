// Stand-in for the IAB Open Measurement SDK's ad session classes (see Omid.kt): same API, session
// state only, no measurement.
package com.iab.omid.library.flipboard.adsession

import android.view.View
import android.webkit.WebView
import java.lang.ref.WeakReference
import java.net.URL

enum class CreativeType { HTML_DISPLAY, NATIVE_DISPLAY, VIDEO }

enum class ImpressionType { VIEWABLE }

enum class Owner { NATIVE, JAVASCRIPT, NONE }

class Partner private constructor(val name: String, val version: String) {
    companion object {
        @JvmStatic
        fun createPartner(name: String, version: String) = Partner(name, version)
    }
}

class VerificationScriptResource private constructor(val vendorKey: String?, val resourceUrl: URL, val verificationParameters: String?) {
    companion object {
        @JvmStatic
        fun createVerificationScriptResourceWithoutParameters(resourceUrl: URL) =
            VerificationScriptResource(null, resourceUrl, null)

        @JvmStatic
        fun createVerificationScriptResourceWithParameters(vendorKey: String?, resourceUrl: URL, verificationParameters: String?) =
            VerificationScriptResource(vendorKey, resourceUrl, verificationParameters)
    }
}

class AdSessionConfiguration private constructor(
    val creativeType: CreativeType,
    val impressionType: ImpressionType,
    val impressionOwner: Owner,
    val mediaEventsOwner: Owner?,
    val isolateVerificationScripts: Boolean,
) {
    companion object {
        @JvmStatic
        fun createAdSessionConfiguration(
            creativeType: CreativeType,
            impressionType: ImpressionType,
            impressionOwner: Owner,
            mediaEventsOwner: Owner?,
            isolateVerificationScripts: Boolean,
        ) = AdSessionConfiguration(creativeType, impressionType, impressionOwner, mediaEventsOwner, isolateVerificationScripts)
    }
}

class AdSessionContext private constructor(
    val partner: Partner,
    val webView: WebView?,
    val omidJsScriptContent: String?,
    val verificationScriptResources: List<VerificationScriptResource>,
    val contentUrl: String?,
    val customReferenceData: String?,
) {
    companion object {
        @JvmStatic
        fun createHtmlAdSessionContext(partner: Partner, webView: WebView, contentUrl: String?, customReferenceData: String?) =
            AdSessionContext(partner, webView, null, emptyList(), contentUrl, customReferenceData)

        @JvmStatic
        fun createNativeAdSessionContext(
            partner: Partner,
            omidJsScriptContent: String,
            verificationScriptResources: List<VerificationScriptResource>,
            contentUrl: String?,
            customReferenceData: String?,
        ) = AdSessionContext(partner, null, omidJsScriptContent, verificationScriptResources.toList(), contentUrl, customReferenceData)
    }
}

/**
 * Session state only: unlike the OM SDK, starting a session, finishing it or registering its view
 * sends nothing to verification scripts and measures no viewability.
 */
class AdSession private constructor(val configuration: AdSessionConfiguration, val context: AdSessionContext) {
    private var adView: WeakReference<View>? = null
    var isStarted = false
        private set
    var isFinished = false
        private set

    fun registerAdView(view: View?) {
        check(!isFinished) { "AdSession is finished" }
        adView = view?.let { WeakReference(it) }
    }

    fun start() {
        check(!isFinished) { "AdSession is finished" }
        isStarted = true
    }

    fun finish() {
        if (isFinished) return
        isFinished = true
        adView = null
    }

    companion object {
        @JvmStatic
        fun createAdSession(configuration: AdSessionConfiguration, context: AdSessionContext): AdSession {
            check(com.iab.omid.library.flipboard.Omid.isActive()) { "Method called before OM SDK activation" }
            return AdSession(configuration, context)
        }
    }
}

class AdEvents private constructor(private val session: AdSession) {
    private var loaded = false

    fun loaded() {
        check(!session.isFinished) { "AdSession is finished" }
        check(!loaded) { "Loaded event can only be sent once" }
        loaded = true
    }

    fun loaded(vastProperties: com.iab.omid.library.flipboard.adsession.media.VastProperties) = loaded()

    fun impressionOccurred() {
        check(session.isStarted && !session.isFinished) { "AdSession is not started" }
    }

    companion object {
        /**
         * Any session gets events here without a check, whereas the OM SDK refuses a session whose
         * impression events are not owned by native code or that already has AdEvents.
         */
        @JvmStatic
        fun createAdEvents(adSession: AdSession) = AdEvents(adSession)
    }
}
