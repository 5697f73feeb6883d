/*
 * Runs the consent flow for an activity and answers questions about stored consent.
 * tryRetrieveConsentStatus and tryShowConsentPrivacyManager each build a fresh library instance
 * through buildConsentLib. That instance is tied to the activity's lifecycle and gets callbacks
 * from initConsentListener, which shows the consent view, passes GDPR state to InMobi and signals
 * the event bus. Two shared flags, loadingMessage and showingPrivacyManager, stop duplicate loads.
 * They are cleared on finish, error, dismissal, a dead activity and activity destruction. The
 * query functions read whatever ConsentLibrary has stored, using the application context.
 */
package flipboard.consent

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.content.edit
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.preference.PreferenceManager
import com.inmobi.sdk.InMobiSdk
import dg.NativeMessage
import fg.config
import flipboard.activities.FlipboardActivity
import flipboard.gui.ConsentDialog
import flipboard.service.FlipboardManager
import gg.spConsentLibLazy
import app.preference.internal.InternalToolsFragment
import dialogs.BaseDialogFragment as ConsentFragment
import dialogs.DialogActionListener
import app.ext.nullIfBlank
import og.Environment
import org.json.JSONObject
import pg.Regulation
import qg.ConsentAction
import qg.ConsentPage
import app.rx.EventBus
import rg.SPConsents
import app.di.ViewDialogFragment
import sg.ConsentLibrary
import app.feed.LocationErrorReporter
import app.feed.LogCategory
import flipboard.gui.DialogStyle
import zf.MessageController
import zf.SpCallbacks
import zf.SpConsentLib

object ConsentHelper {
    private val logger = LogCategory.create("consent", false)

    /**
     * Only ever emits an empty string from onConsentReady, so subscribers treat it as a signal and
     * re-read consent through the getters below.
     */
    private val consentStringSubject = EventBus<String>()

    /**
     * Set only by tryRetrieveConsentStatus. While it is true, further message loads are skipped
     * until a callback, a dismiss listener or onDestroy clears it.
     */
    private var loadingMessage = false
    /**
     * Set only by tryShowConsentPrivacyManager, which returns early while it is true. It is
     * cleared in the same places as loadingMessage.
     */
    private var showingPrivacyManager = false

    /* A single configuration shared by every consent library instance, covering all enabled regulations. */
    private val spConfig = config {
        // spConfig is a val built once when the object initializes, so the Briefing and
        // internal-tools checks below are not re-read later. The consent checks further down read
        // the flags on every call instead.
        accountId = 1142

        pmId = if (FlipboardManager.instance.isBriefing) 29608 else 29607
        propertyName = if (FlipboardManager.instance.isBriefing) "android.briefing.v7" else "android.flipboard.v7"

        environment = if (InternalToolsFragment.isStagingConsentEnabled()) Environment.STAGE else Environment.PUBLIC

        // Only regulations switched on in internal tools are added. When both are off,
        // tryRetrieveConsentStatus returns before this config is ever used.
        if (InternalToolsFragment.isCcpaConsentEnabled()) {
            addRegulation(Regulation.CCPA)
        }
        if (InternalToolsFragment.isGdprConsentEnabled()) {
            addRegulation(Regulation.GDPR)
        }
    }

    /**
     * Creates a new library instance on each call, with no caching across calls. force goes only
     * to the listener, where it decides whether the bottom-sheet dialog can be cancelled. The
     * delegate is first read at the return, or in onDestroy.
     */
    private fun buildConsentLib(activity: FlipboardActivity, force: Boolean): SpConsentLib {
        val spConsentLib by spConsentLibLazy {
            config = spConfig

            /* The user ID is used as auth ID unless it is "0". */
            val flipboardAuthId = FlipboardManager.instance.user.userId.let { if (it != "0") it else null }
            // authId is left unset when the user ID is "0".
            flipboardAuthId?.let { authId = it }

            this.activity = activity
            listener = initConsentListener(activity, force)
        }

        // When the activity is destroyed, the observer removes itself, disposes this instance and
        // clears both flags, so a later activity can start a new load.
        activity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onDestroy(owner: LifecycleOwner) {
                    owner.lifecycle.removeObserver(this)

                    logger.debug { "dispose SpConsentLib" }
                    spConsentLib.dispose()

                    loadingMessage = false
                    showingPrivacyManager = false
                }
            },
        )
        return spConsentLib
    }

    private fun initConsentListener(activity: FlipboardActivity, force: Boolean): SpCallbacks {
        // The activity's loading state is shown as soon as the callbacks are built, before any
        // message arrives.
        activity.loadingState.setShowing(true).show()

        /* References kept for dismissal in onUIFinished. */
        var consentDialog: ConsentDialog? = null
        var consentFragment: ConsentFragment? = null

        return object : SpCallbacks {
            /**
             * The final callback of a flow; clearing both flags lets the next load or
             * privacy-manager request proceed.
             */
            override fun onSpFinished(sPConsents: SPConsents) {
                logger.debug { "[onSpFinished]" }

                loadingMessage = false
                showingPrivacyManager = false
            }

            override fun onNoIntentActivitiesFound(url: String) {
                logger.debug { "[onNoIntentActivitiesFound]" }
            }

            /* Dismisses the enclosing dialog and removes the consent view from its parent. */
            override fun onUIFinished(view: View) {
                logger.debug { "[onUIFinished]" }

                consentDialog?.dismiss()
                consentFragment?.dismiss()

                (view.parent as? ViewGroup)?.removeView(view)
            }

            /**
             * The action is returned unchanged, so the library proceeds with whatever the user
             * chose; only its type is logged.
             */
            override fun onAction(view: View, consentAction: ConsentAction): ConsentAction {
                logger.debug { "[onAction] action type: ${consentAction.getType().name}" }

                return consentAction
            }

            /* Passes the current GDPR consent state on to InMobi and notifies consent string listeners. */
            override fun onConsentReady(consent: SPConsents) {
                logger.debug { "[onConsentReady] >>" }

                activity.refresh()

                logger.debug { "   CCPA applies: ${isCCPAApplies()}, consent: ${getCCPAConsent()}" }
                logger.debug { "   GDPR applies: ${isGDPRApplies()}, consent: ${getGDPRConsent()}" }

                // Example: GDPR applies with no stored string, which produces
                // {"gdpr_consent_available": false, "gdpr": "1"} with no gdpr_consent key.
                JSONObject().run {
                    put("gdpr_consent_available", getGDPRConsent() != null)
                    getGDPRConsent()?.let { put("gdpr_consent", it) }
                    put("gdpr", isGDPRApplies().let { if (it) "1" else "0" })
                    InMobiSdk.updateGDPRConsent(this)
                }

                // Emitted after InMobi is updated, so listeners that re-read consent see the same
                // state.
                getConsentStringSubject().emit("")

                logger.debug { "<< [onConsentReady]" }
            }

            override fun onError(error: Throwable) {
                // The refresh is posted through runOnMainThread rather than called directly as the
                // other callbacks do.
                FlipboardManager.instance.runOnMainThread {
                    activity.refresh()
                }

                val message = StringBuilder().run {
                    append("SourcePoint library failed to load")
                    // loadingMessage is checked first, so if both flags are set the text ends in "
                    // when showing message". If neither is set, the base sentence stands alone.
                    when {
                        loadingMessage -> append(" when showing message")
                        showingPrivacyManager -> append(" when showing privacy manager")
                    }
                    toString()
                }

                logger.debug(error) { "[onError] $message" }

                LocationErrorReporter.report(error, message)

                // Cleared after reporting so the message above reflects the state at the time of
                // failure.
                loadingMessage = false
                showingPrivacyManager = false
            }

            /* Shows the consent view either in a bottom sheet dialog or in a dialog fragment. */
            override fun onUIReady(view: View) {
                logger.debug { "[onUIReady]" }

                activity.refresh()

                // If the activity is no longer alive, the view is never attached, and the flags
                // are cleared so a later attempt is not blocked.
                if (!activity.isActivityAlive) {
                    loadingMessage = false
                    showingPrivacyManager = false

                    return
                }

                if (FlipboardManager.instance.isNewConsentUi()) {
                    // The view and the sheet's peekHeight both take the activity's content height,
                    // so the sheet opens fully rather than partly collapsed.
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.contentView.height)
                    view.setBackgroundColor(Color.TRANSPARENT)

                    consentDialog = ConsentDialog(activity, DialogStyle.DEFAULT).apply {
                        setContentView(view)
                        setDraggable(false)
                        setCanceledOnTouchOutside(false)
                        // Back press can close the sheet only when force was passed as true;
                        // touches outside never close it.
                        setCancelable(force)
                        behavior.peekHeight = activity.contentView.height

                        /* Reset the state when the dialog is dismissed. */
                        setOnDismissListener {
                            loadingMessage = false
                            showingPrivacyManager = false
                        }
                    }
                    consentDialog?.show()
                } else {
                    // Legacy path: the view fills its parent inside a non-cancelable,
                    // non-fullscreen fragment tagged "consent". Dismissing it clears the flags
                    // just as the sheet does.
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    view.setBackgroundColor(Color.TRANSPARENT)

                    consentFragment = ViewDialogFragment(view).apply {
                        isCancelable = false
                        isFullscreen = false
                        dismissListener = object : DialogActionListener() {
                            override fun onDismiss(dialog: DialogFragment) {
                                loadingMessage = false
                                showingPrivacyManager = false
                            }
                        }
                    }
                    consentFragment?.show(activity.supportFragmentManager, "consent")
                }
            }

            override fun onNativeMessageReady(message: NativeMessage, messageController: MessageController) {
                logger.debug { "[onNativeMessageReady]" }
            }
        }
    }

    /**
     * Attempts to retrieve the consent status and show any necessary consent window.
     * If the consent status has been retrieved already and [force] is false, this is a no-op.
     *
     * @param flipboardActivity the activity which is showing
     */
    @JvmStatic
    fun tryRetrieveConsentStatus(flipboardActivity: FlipboardActivity, force: Boolean = false): Boolean {
        // The order of checks matters. Consent disabled, already stored unless force is set, and
        // already loading each return false, and only after all three is the flag set. force
        // bypasses the stored check but not the loading guard.
        val name = flipboardActivity::class.java.simpleName

        if (!(InternalToolsFragment.isGdprConsentEnabled() || InternalToolsFragment.isCcpaConsentEnabled())) {
            logger.debug { "[tryRetrieveConsentStatus] entry point: $name, skipping (consent disabled)" }

            return false
        }

        if (!force && isConsentStored()) {
            logger.debug { "[tryRetrieveConsentStatus] entry point: $name, skipping (consent status already retrieved)" }

            return false
        }

        if (loadingMessage) {
            logger.debug { "[tryRetrieveConsentStatus] entry point: $name, skipping (already loading message)" }

            return false
        }

        loadingMessage = true

        logger.debug { "[tryRetrieveConsentStatus] entry point: $name, loading message, has Flipboard user ID: ${FlipboardManager.instance.user.flipboardUserId}" }

        // The same "0" to null rule as authId is applied to the ID passed to loadMessage.
        buildConsentLib(flipboardActivity, false).loadMessage(FlipboardManager.instance.user.userId.let { if (it != "0") it else null })

        return true
    }

    /**
     * Clears the library's own data and also removes four "sp.ccpa." keys from the default shared
     * preferences.
     */
    fun clearAllConsentData(context: Context) {
        logger.debug("[clearAllConsentData]")

        ConsentLibrary.clearAllData(context)

        PreferenceManager.getDefaultSharedPreferences(context).edit {
            remove("sp.ccpa.authId")
            remove("sp.ccpa.metaData")
            remove("sp.ccpa.ccpaApplies")
            remove("sp.ccpa.userConsent")
        }
    }

    fun isCCPAApplies(): Boolean {
        return ConsentLibrary.isApplicable(FlipboardManager.instance.appContext, Regulation.CCPA)
    }

    fun getCCPAConsent(): String? {
        return ConsentLibrary.getConsent(FlipboardManager.instance.appContext).ccpa?.userConsent?.consentString?.nullIfBlank()
    }

    fun getConsentStringSubject(): EventBus<String> {
        return consentStringSubject
    }

    fun isGDPRApplies(): Boolean {
        return ConsentLibrary.isApplicable(FlipboardManager.instance.appContext, Regulation.GDPR)
    }

    fun getGDPRConsent(): String? {
        return ConsentLibrary.getConsent(FlipboardManager.instance.appContext).gdpr?.userConsent?.consentString?.nullIfBlank()
    }

    /**
     * Returns true if CCPA consent is disabled, or if consent data is stored and it is not the case
     * that CCPA applies without a CCPA consent string.
     */
    fun needsCCPAConsent(): Boolean {
        // A disabled regulation reports true, while nothing stored reports false. Example: CCPA
        // applies and no consent string is stored, so the result is false; CCPA does not apply, so
        // the result is true.
        if (!InternalToolsFragment.isCcpaConsentEnabled()) {
            return true
        }

        if (!isConsentStored()) {
            return false
        }

        return if (isCCPAApplies() && getCCPAConsent() == null) {
            false
        } else {
            true
        }
    }

    /**
     * Returns true if GDPR consent is disabled, or if consent data is stored and it is not the case
     * that GDPR applies without a GDPR consent string.
     */
    fun needsGDPRConsent(): Boolean {
        // Same decision as needsCCPAConsent, but for GDPR flags and values.
        if (!InternalToolsFragment.isGdprConsentEnabled()) {
            return true
        }

        if (!isConsentStored()) {
            return false
        }

        return if (isGDPRApplies() && getGDPRConsent() == null) {
            false
        } else {
            true
        }
    }

    /**
     * Returns true if the consent data is missing.
     * The consent data could be missing because we haven't retrieved it yet.
     */
    fun isConsentMissing(): Boolean {
        // Returns false when both regulations are off, so callers such as showConsentPrompt never
        // prompt in that case.
        val isRegulationEnabled = InternalToolsFragment.isCcpaConsentEnabled() || InternalToolsFragment.isGdprConsentEnabled()

        if (!isRegulationEnabled) {
            return false
        }

        return !isConsentStored()
    }

    private fun isConsentStored(): Boolean {
        // Any single signal counts as stored. For example, GDPR applying with no consent string
        // still counts, so tryRetrieveConsentStatus skips it unless forced.
        return isCCPAApplies() || getCCPAConsent() != null || isGDPRApplies() || getGDPRConsent() != null
    }

    /**
     * Shows the consent message again while consent is still missing (an earlier message was
     * closed without an answer); with [force] it cannot be dismissed. Returns true when the
     * message is being loaded.
     */
    fun showConsentPrompt(activity: FlipboardActivity, force: Boolean): Boolean =
        isConsentMissing() && tryRetrieveConsentStatus(activity, force)

    /**
     * Returns without doing anything while a privacy manager is already loading or showing.
     */
    fun tryShowConsentPrivacyManager(activity: FlipboardActivity) {
        if (showingPrivacyManager) {
            logger.debug("[tryShowConsentPrivacyManager] skipping (already showing privacy manager)")

            return
        }

        // CCPA is checked first, so when both regulations are enabled and apply, the CCPA privacy
        // manager is chosen. When neither applies, the function logs and returns.
        val regulation = when {
            InternalToolsFragment.isCcpaConsentEnabled() && isCCPAApplies() -> Regulation.CCPA
            InternalToolsFragment.isGdprConsentEnabled() && isGDPRApplies() -> Regulation.GDPR
            else -> null
        } ?: return logger.debug("[tryShowConsentPrivacyManager] skipping (consent not needed)")

        // Set before building the library so a second tap is ignored; the callbacks or onDestroy
        // clear it.
        showingPrivacyManager = true

        logger.debug("[tryShowConsentPrivacyManager] loading privacy manager for ${regulation.name}")

        // Built with force true, so the bottom-sheet version of this screen can be cancelled.
        val consentLib = buildConsentLib(activity, true)

        // These IDs are separate from the pmId numbers in spConfig; each regulation and app
        // variant has its own.
        val pmId = when (regulation) {
            Regulation.CCPA -> if (FlipboardManager.instance.isBriefing) "758439" else "758436"
            Regulation.GDPR -> if (FlipboardManager.instance.isBriefing) "758440" else "758457"
        }

        // Opens the privacy manager on its purposes page for the chosen regulation.
        consentLib.loadPrivacyManager(pmId, ConsentPage.PURPOSES, regulation)
    }
}
