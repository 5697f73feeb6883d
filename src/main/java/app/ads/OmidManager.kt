/*
 * Holds process-wide OMID state and builds ad sessions for the tracker classes. activate must run
 * first, because it sets the partner, the active flag, the debug flag and the error logger that
 * the trackers use. The trackers' create factories return null while isActive is false. Native
 * sessions load the OMID service script from a raw resource and attach verification scripts from
 * the vendor list, while web sessions register a WebView directly. Device volume is given as a
 * fraction from 0 to 1.
 */
package app.ads

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import com.iab.omid.library.flipboard.Omid
import com.iab.omid.library.flipboard.ScriptInjector
import com.iab.omid.library.flipboard.adsession.AdSession
import com.iab.omid.library.flipboard.adsession.AdSessionConfiguration
import com.iab.omid.library.flipboard.adsession.AdSessionContext
import com.iab.omid.library.flipboard.adsession.CreativeType
import com.iab.omid.library.flipboard.adsession.ImpressionType
import com.iab.omid.library.flipboard.adsession.Owner
import com.iab.omid.library.flipboard.adsession.Partner
import com.iab.omid.library.flipboard.adsession.VerificationScriptResource
import flipboard.model.VendorVerification
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets

object OmidManager {
    /**
     * Set only by activate; creating a session before activate throws because this is still
     * uninitialized.
     */
    private lateinit var partner: Partner
    /**
     * When true, a native session given no vendor scripts gets a fallback validation script
     * instead.
     */
    private var debugMode = false
    // Does nothing until activate() supplies a logger
    var logger: (throwable: Throwable, extraClues: String?) -> Unit = { _, _ -> }
        private set
    /**
     * False until activate succeeds; the tracker factories check it before building any session.
     */
    val isActive
        get() = active
    private var active = false

    @JvmStatic
    fun activate(application: Application, appVersion: String, debugMode: Boolean, logToServer: (throwable: Throwable, extraClues: String?) -> Unit) {
        partner = Partner.createPartner("Examplemag", appVersion)

        Omid.activate(application)
        // Activation can fail, so the flag is read back from Omid.isActive instead of being set to
        // true.
        active = Omid.isActive()
        // Installed even when activation fails, so the trackers still report their errors through
        // it.
        logger = logToServer
        if (!active)
            logToServer.invoke(RuntimeException("Can not activate Omid. Versions are incompatible"), null)

        this.debugMode = debugMode
    }

    /**
     * Current music stream volume as a fraction of its maximum.
     */
    @JvmStatic
    fun getDeviceVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

        val currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        val maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)

        // volumeRatio clamps the result to 0..1; for example, 7 of 15 gives about 0.47.
        return volumeRatio(currentVolume, maxVolume)
    }

    /**
     * Creates an HTML display ad session and registers the web view as its ad view.
     */
    fun createWebSession(webView: WebView): AdSession {
        //For WebViews
        val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.HTML_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                null,
                false
        )
        // The same web view serves as the session's ad context and, below, as its registered ad
        // view.
        val adSessionContext = AdSessionContext.createHtmlAdSessionContext(
                partner,
                webView,
                null,
                ""
        )
        return AdSession.createAdSession(adSessionConfig, adSessionContext).also {
            it.registerAdView(webView)
        }
    }

    /**
     * Creates a native display or video ad session with the given verification scripts and registers the view as its ad view.
     */
    fun createNativeSession(nativeAdView: View?, context: Context, scripts: List<VendorVerification>, isVideo: Boolean): AdSession {
        // Video creatives make the native layer the media-event owner, while display creatives
        // pass null for it.
        val adSessionConfig = AdSessionConfiguration.createAdSessionConfiguration(
                if (isVideo) CreativeType.VIDEO else CreativeType.NATIVE_DISPLAY,
                ImpressionType.VIEWABLE,
                Owner.NATIVE,
                if (isVideo) Owner.NATIVE else null,
                false
        )

        val omidScript = readOmidScript(context)
        val verificationScripts = mutableListOf<VerificationScriptResource>().apply {
            //In debug mode, fall back to the validation verification script when no scripts were supplied
            val validatedScripts = scripts.toMutableList()
            // The fallback applies only to an empty list in debug mode; supplied scripts are never
            // replaced.
            if (validatedScripts.isEmpty() && debugMode) {
                val url2 =
                    "https://s3-us-west-2.amazonaws.com/omsdk-files/compliance-js/omid-validation-verification-script-v1-EXAMPLEMAG-03212022.js"
                validatedScripts += VendorVerification(
                    null,
                    url2,
                    "iabtechlab.com-omid", "iabtechlab-Examplemag"
                )
            }
            validatedScripts.forEach { script ->
                val url = script.url
                // Entries with a null or malformed URL are skipped without logging.
                if (url != null && URLUtil.isValidUrl(url))
                    // The vendor key is passed along only when verification parameters exist.
                    if (script.verificationParameters == null)
                        add(
                            VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                                URL(url)
                            )
                        )
                    else
                        add(
                            VerificationScriptResource.createVerificationScriptResourceWithParameters(
                                script.vendorKey,
                                URL(url),
                                script.verificationParameters
                            )
                        )
            }
        }

        //For native
        val adSessionContext = AdSessionContext.createNativeAdSessionContext(
                partner,
                omidScript,
                verificationScripts,
                null,
                ""
        )
        // The view is registered here, so it is in place before any tracker calls startSession.
        return AdSession.createAdSession(adSessionConfig, adSessionContext).also {
            it.registerAdView(nativeAdView)
        }
    }

    /**
     * Inserts the raw-resource OMID script into the ad HTML and returns the resulting markup.
     */
    fun injectScript(context: Context, adHtml: String): String =
            ScriptInjector.injectScriptContentIntoHtml(readOmidScript(context), adHtml)

    /**
     * Non-positive values give 0, which also guards the division when maxVolume is 0. A volume
     * above the maximum is clamped to 1; for example, 20 of 15 gives 1.
     */
    private fun volumeRatio(volume: Int, maxVolume: Int): Float = when {
        (volume <= 0 || maxVolume <= 0) -> 0f
        (volume / maxVolume.toFloat() > 1) -> 1f
        else -> volume / maxVolume.toFloat()
    }

    private fun readOmidScript(context: Context): String {
        var content = ""
        try {
            // Reads the whole resource into one buffer sized by available(), and use closes the
            // stream even on error.
            context.resources.openRawResource(OmidResources.script).use {
                val buffer = ByteArray(it.available())
                val read = it.read(buffer)
                content = String(buffer, 0, read, StandardCharsets.UTF_8)
            }
        } catch (e: IOException) {
            // Only IOException is caught, and it is logged locally instead of through logger, so
            // callers get an empty script.
            Log.d("Omid", "Yikes, omid resource not found")
        }
        return content
    }
}
