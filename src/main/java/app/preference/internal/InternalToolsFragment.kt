/*
 * Builds a debug settings screen of preferences grouped into server, localization, general, feed,
 * push-notification and consent categories, in the order they are added in onCreatePreferences.
 * Simple toggles and lists persist by key, and the companion functions read those same keys back
 * from the global shared preferences so other code can check the overrides. Action entries run
 * work on click: the section viewer stores the typed issue number, fetches the issue on the IO
 * dispatcher, resolves its section attachment and navigates to it, with a loading dialog covering
 * the wait. The coroutine scope shared by those fetches is cancelled when the fragment is
 * destroyed.
 */
package app.preference.internal

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.Toast
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import app.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.GenericFragmentActivity
import flipboard.consent.ConsentHelper
import flipboard.gui.section.SectionLinkHandler
import flipboard.gui.section.SectionTemplateOverride
import flipboard.model.NotificationMessage
import flipboard.service.ConfigRepository
import flipboard.service.FlapEnvironment
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.di.LocaleManager
import notification.NotificationHelper
import alertdialog.setTitleText as withTitle
import widget.LoadingDialog

class InternalToolsFragment : PreferenceFragmentCompat() {
    /**
     * Supervisor job so one failed section lookup does not cancel the scope for later lookups; it
     * is cancelled in onDestroy.
     */
    private val job = SupervisorJob()
    /**
     * Launches default to the main thread; the section lookup overrides this with the IO
     * dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Set before any preference is created so every keyed preference on this screen reads and
        // writes this named preferences file.
        preferenceManager.sharedPreferencesName = "flipboard_settings"
        val context = requireContext()
        val screen = preferenceManager.createPreferenceScreen(context)
        addServerPrefs(context, screen)
        addLocalizationPrefs(context, screen)
        addGeneralPrefs(context, screen)
        addFeedPrefs(context, screen)
        addPushNotificationPrefs(context, screen)
        addConsentPrefs(context, screen)
        // Assigned only after every category is filled; the add calls above fix the on-screen
        // order of the categories.
        preferenceScreen = screen
    }

    override fun onDestroy() {
        // Cancels any section lookup still running so it cannot navigate or show toasts after the
        // fragment is gone.
        job.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Reads the value written by the "Use Staging Environment" checkbox; false when it was
         * never set.
         */
        fun isStagingConsentEnabled(): Boolean =
            GlobalPrefs.getGlobalSharedPrefs()
                .getBoolean("pref_key_use_consent_staging_environment", false)

        /**
         * The ordinal of each constant is what gets stored as the list value, so reordering these
         * constants changes the meaning of values already saved.
         */
        private enum class ConsentOverride(val displayName: String) {
            NO_OVERRIDE("(No override)"),
            FORCE_ENABLE("Force enable"),
            FORCE_DISABLE("Force disable"),
        }

        fun isCcpaConsentEnabled(): Boolean {
            // A missing value is treated as "0", which is NO_OVERRIDE. The stored string is
            // expected to be one of the ordinal strings the list writes.
            val overrideVal = (GlobalPrefs.getGlobalSharedPrefs()
                .getString("pref_key_override_enable_ccpa_consent", null) ?: "0").toInt()
            // For example a stored "1" forces true and "2" forces false; "0" or any other number
            // falls back to the remote config flag, inverted because that flag disables CCPA
            // consent.
            return when (overrideVal) {
                ConsentOverride.FORCE_ENABLE.ordinal -> true
                ConsentOverride.FORCE_DISABLE.ordinal -> false
                else -> !ConfigRepository.getConfig().disableConsentCCPA
            }
        }

        fun isGdprConsentEnabled(): Boolean {
            val overrideVal = (GlobalPrefs.getGlobalSharedPrefs()
                .getString("pref_key_override_enable_gdpr_consent", null) ?: "0").toInt()
            // Same rule as the CCPA check: ordinal 1 forces true, 2 forces false, anything else
            // follows the inverted disableConsentGDPR config flag.
            return when (overrideVal) {
                ConsentOverride.FORCE_ENABLE.ordinal -> true
                ConsentOverride.FORCE_DISABLE.ordinal -> false
                else -> !ConfigRepository.getConfig().disableConsentGDPR
            }
        }

        fun isServerTracingEnabled() = GlobalPrefs.getGlobalSharedPrefs()
            .getBoolean("force_enable_server_tracing", false)
    }

    private fun addConsentPrefs(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context).apply {
            title = "Consent"
            isIconSpaceReserved = false
        }
        // The category is attached to the screen before children are added, so each child is
        // attached to the screen's preference manager when added.
        screen.addPreference(category)

        category.addPreference(
            ListPreference(context).apply {
                key = "pref_key_override_enable_ccpa_consent"
                title = "Override enable CCPA consent"
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Override enable CCPA consent"
                // Labels and stored values come from the same enum in the same order, so the entry
                // at index i stores the string of ordinal i.
                entries = ConsentOverride.values().map { it.displayName }.toTypedArray()
                entryValues = ConsentOverride.values().map { it.ordinal.toString() }.toTypedArray()
                // Default "0" (NO_OVERRIDE) makes the consent check fall through to the remote
                // config until a tester picks an override.
                setDefaultValue(ConsentOverride.NO_OVERRIDE.ordinal.toString())
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            ListPreference(context).apply {
                key = "pref_key_override_enable_gdpr_consent"
                title = "Override enable GDPR consent"
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Override enable GDPR consent"
                entries = ConsentOverride.values().map { it.displayName }.toTypedArray()
                entryValues = ConsentOverride.values().map { it.ordinal.toString() }.toTypedArray()
                setDefaultValue(ConsentOverride.NO_OVERRIDE.ordinal.toString())
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            CheckBoxPreference(context).apply {
                key = "pref_key_use_consent_staging_environment"
                title = "Use Staging Environment"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )

        category.addPreference(Preference(context).apply {
            title = "Clear all consent data"
            setOnPreferenceClickListener {
                // Runs synchronously on click; the toast only confirms the action.
                ConsentHelper.clearAllConsentData(context)
                DebugToaster.show(context, "Consent data cleared")
                true
            }
            isIconSpaceReserved = false
        })
    }

    private fun addFeedPrefs(context: Context, screen: PreferenceScreen) {
        val feedCategory = PreferenceCategory(context).apply {
            title = "Feeds"
            isIconSpaceReserved = false
        }
        screen.addPreference(feedCategory)

        feedCategory.addPreference(Preference(context).apply {
            title = "Force section template (temporarily)"
            // The summary is computed once when the screen is built and afterwards only updated by
            // the picker callback.
            val forcedTemplate = SectionTemplateOverride.getForcedTemplate()
            summary = forcedTemplate?.name ?: "(Not forced)"
            setOnPreferenceClickListener {
                // The picker's callback delivers the chosen value as a string, which replaces the
                // summary without rebuilding the screen.
                SectionTemplateOverride.showTemplatePicker(context) {
                    summary = it
                }
                true
            }
            isIconSpaceReserved = false
        })
    }

    private fun addGeneralPrefs(context: Context, screen: PreferenceScreen) {
        val genCategory = PreferenceCategory(context).apply {
            title = "General"
            isIconSpaceReserved = false
        }
        screen.addPreference(genCategory)

        genCategory.addPreference(
            ListPreference(context).apply {
                key = "pref_app_mode_override"
                title = "Application Mode Override"
                summaryProvider = ListPreference.SimpleSummaryProvider.getInstance()
                dialogTitle = "Application Mode Override"
                // Labels and stored values are identical strings, so the stored value is the
                // visible label itself, with "(Auto-detect)" as the default.
                entries = arrayOf("(Auto-detect)", "Phone", "Tablet")
                entryValues = arrayOf("(Auto-detect)", "Phone", "Tablet")
                setDefaultValue("(Auto-detect)")
                // The change listener runs before the new value is saved, so the prefs lookup
                // still returns the previous value; returning true lets the change be saved.
                setOnPreferenceChangeListener { _, newValue ->
                    val oldValue = GlobalPrefs.getGlobalSharedPrefs()
                        .getString("pref_app_mode_override", null)
                    // Picking the same mode again shows no toast; only a real change is reported.
                    if (newValue != oldValue) {
                        DebugToaster.show(context, "Application Mode Changed")
                    }
                    true
                }
                isIconSpaceReserved = false
            }
        )

        genCategory.addPreference(Preference(context).apply {
            title = "Test crash"
            summary = "Throws an exception, crashing the app"
            setOnPreferenceClickListener {
                // Throws straight out of the click listener on the main thread so the exception is
                // not caught here and takes the app down.
                throw RuntimeException("Test crash")
            }
            isIconSpaceReserved = false
        })

        genCategory.addPreference(SwitchPreferenceCompat(context).apply {
            key = "pref_key_should_show_location_dialog"
            title = "Show local topics dialog"
            this.summary = "on cold app launch"
            // Returns true on every change so the switch always saves; the toast only reports the
            // change.
            setOnPreferenceChangeListener { _, _ ->
                DebugToaster.show(context, "Should show local topics dialog changed")
                true
            }
            isIconSpaceReserved = false
        })

        genCategory.addPreference(Preference(context).apply {
            title = "Dialog Viewer"
            // Names the fragment class that the preference framework asks the host to open when
            // this entry is clicked, instead of a click listener.
            fragment = MaterialDialogGallery::class.java.name
            isIconSpaceReserved = false
        })

        genCategory.addPreference(Preference(context).apply {
            title = "Jira Selected Section attachment viewer"
            setOnPreferenceClickListener {
                // The helper returns true, marking the click as handled.
                showJiraNumberDialog(context, this@InternalToolsFragment, it)
            }
            isIconSpaceReserved = false
        })
    }

    /**
     * Shows a number-only input prefilled with the last used issue number; the two open buttons
     * differ only in whether the home carousel mock flag is passed on.
     */
    private fun showJiraNumberDialog(
        context: Context,
        fragment: InternalToolsFragment,
        preference: Preference
    ): Boolean {
        val prefs = GlobalPrefs.getGlobalSharedPrefs()
        // Empty string when no number has been stored yet, leaving the field blank.
        val defaultJiraNumber = prefs.getString("pref_default_jira_number", "")

        // Set up editable text within dialog
        val dialogView = View.inflate(context, R.layout.edit_text_dialog, null)
        val jiraNumberEditText =
            dialogView.findViewById<EditText>(R.id.edit_text)!!.apply {
                // Number-only input because the text is used as the issue number and as the suffix
                // of the synthetic section id.
                inputType = InputType.TYPE_CLASS_NUMBER
                setText(defaultJiraNumber)
            }

        // Create the dialog
        val dialog =
            MaterialAlertDialogBuilder(context)
                .withTitle("Enter Jira number")
                .setView(dialogView)
                .setPositiveButton("Open") { _: DialogInterface, _: Int ->
                    onJiraOpenClicked(fragment, jiraNumberEditText)
                }
                .setNeutralButton("Open in HomeCarousel") { _: DialogInterface, _: Int ->
                    onJiraOpenHomeCarouselClicked(fragment, jiraNumberEditText)
                }
                .setNegativeButton(R.string.cancel_button, null)
                .create()

        // show keyboard automatically
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // The soft input mode is set before show so the keyboard opens with the dialog.
        dialog.show()

        // select all text
        jiraNumberEditText.requestFocus()
        // Focus and select-all happen after show, so typing replaces the prefilled number at once.
        jiraNumberEditText.selectAll()

        return true
    }

    /**
     * Trims the input, so " 123 " is used as "123", and opens with the home carousel mock enabled.
     */
    private fun onJiraOpenHomeCarouselClicked(fragment: InternalToolsFragment, jiraNumberEditText: EditText) {
        val jiraNumString = jiraNumberEditText.text.toString().trim()
        fragment.tryOpenDebugSection(jiraNumString, true)
    }

    /**
     * Same as the carousel variant except the mock flag is false.
     */
    private fun onJiraOpenClicked(fragment: InternalToolsFragment, jiraNumberEditText: EditText) {
        val jiraNumString = jiraNumberEditText.text.toString().trim()
        fragment.tryOpenDebugSection(jiraNumString, false)
    }

    /**
     * Shows the loading dialog and saves the number on the calling thread, then does the network
     * work on the IO dispatcher. The saved number becomes the prefill next time, even if the
     * lookup fails.
     */
    private fun tryOpenDebugSection(
        jiraNumberString: String,
        mockHomeCarousel: Boolean
    ) {
        // This will take a sec, so make sure to show the user the wheel of patience
        val loadingDialog = LoadingDialog(activity, "Just wait ⏳")
            .also { it.show() }

        // Store last-inputted jira number to shared preferences
        val jiraNumPrefsEditor = GlobalPrefs.getGlobalSharedPrefs().edit()
        jiraNumPrefsEditor.putString("pref_default_jira_number", jiraNumberString)
        jiraNumPrefsEditor.apply()

        // Actually do the thing
        scope.launch(Dispatchers.IO) {
            // Any exception from fetching the issue is caught here and shown as a toast with its
            // message.
            try {
                // First, get the url from the json attachment
                val issue = FlipboardManager.instance.jiraClientProvider.jiraClient
                    .getJiraIssue(jiraNumberString)
                // Takes the first attachment named exactly "selectedSection.json"; a null
                // attachment list and a list without that name both give null.
                val selectedSectionJsonUrl =
                    issue.fields.attachments?.firstOrNull { it.filename == "selectedSection.json" }?.jsonUrl

                if (selectedSectionJsonUrl != null) {
                    // Now open the section described by the attachment
                    tryOpenDebugSectionWithJsonUrl(selectedSectionJsonUrl, jiraNumberString, loadingDialog, mockHomeCarousel)
                } else {
                    // Couldn't get the url from the Jira issue
                    showToastOnMainThread("Error retrieving selected section from given issue")
                    // Each path out of this coroutine dismisses the loading dialog: here, in the
                    // catch below, or inside the JSON URL helper.
                    loadingDialog.dismiss()
                }
            } catch (throwable: Throwable) {
                // Couldn't get the issue from Jira somehow
                showToastOnMainThread(throwable.message)
                loadingDialog.dismiss()
            }
        }
    }

    /**
     * Resolves the attachment URL into a section and opens it; called from the IO coroutine above,
     * so it keeps running there until the toast switches to main.
     */
    private suspend fun tryOpenDebugSectionWithJsonUrl(
        selectedSectionJsonUrl: String,
        jiraNumberString: String,
        loadingDialog: Dialog,
        mockHomeCarousel: Boolean
    ) {
        try {
            // The result supplies the table-of-contents section, sidebar and items used to build a
            // synthetic feed section.
            val selectedSection = FlipboardManager.instance.jiraClientProvider.jiraClient
                .resolveDeeplink(selectedSectionJsonUrl)
            // The id is derived from the issue number, so issue "123" becomes
            // "flipboard/synthetic/debug_section_123"; a missing section title gets a fixed
            // fallback text.
            val feedSection = SectionLinkHandler.create(
                "flipboard/synthetic/debug_section_$jiraNumberString",
                selectedSection.tocSection.feedType,
                selectedSection.tocSection.title ?: "This section didn't have a title",
                selectedSection.sidebar,
                selectedSection.items,
            )

            val context = requireContext()
            // The extra carries the button choice so the opened section knows whether to mock the
            // home carousel.
            feedSection.navigate(context, "internalToolsFragment") {
                putExtra("mock_home_carousel", mockHomeCarousel)
            }
            // Dismissed only after navigate returns, so the wait indicator covers the whole
            // lookup.
            loadingDialog.dismiss()
        } catch (throwable: Throwable) {
            // Couldn't resolve the section from the download json
            showToastOnMainThread(throwable.message)
            loadingDialog.dismiss()
        }
    }

    /**
     * Switches to the main dispatcher because a toast is made and shown on the main thread; the
     * message may be null when the exception carries none.
     */
    private suspend fun showToastOnMainThread(message: String?) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each entry builds a mock notification for the signed-in user and hands it to
     * NotificationHelper, so notification layout and handling can be checked without a server
     * push.
     */
    private fun addPushNotificationPrefs(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context).apply {
            title = "Push Notifications"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        // The three social mocks differ only in alert text, group type and usage event type; all
        // use the same placeholder actor with uid 0 and the same placeholder magazine.
        category.addPreference(Preference(context).apply {
            title = "Mock push notification (addedpost)"
            setOnPreferenceClickListener {
                val mockMessage = NotificationMessage()
                // Addressed to the current user's uid so the mock matches the signed-in account.
                mockMessage.uid = FlipboardManager.instance.user.uid
                mockMessage.alert = "Somebody flipped a story into Some Magazine: Story Title"
                mockMessage.group = NotificationMessage.Group().apply {
                    type = "addedPost"
                    actor = NotificationMessage.Group.Actor().apply {
                        uid = 0L
                        name = "Somebody"
                        image =
                            "https://about.flipboard.com/wp-content/themes/flipboard/images/flipboard-new-250.png"
                    }
                    magazine = NotificationMessage.Group.Magazine().apply {
                        magazineId = "fakeMagazineId:m:0"
                        magazineText = "Some Magazine"
                    }
                }
                mockMessage.usage_event_type = "fl.soc.addedpost"
                NotificationHelper.showNotification(context, mockMessage)
                true
            }
            isIconSpaceReserved = false
        })

        category.addPreference(Preference(context).apply {
            title = "Mock push notification (commentedyourpost)"
            setOnPreferenceClickListener {
                val mockMessage = NotificationMessage()
                mockMessage.uid = FlipboardManager.instance.user.uid
                mockMessage.alert = "Somebody commented on your flip in Some Magazine"
                mockMessage.group = NotificationMessage.Group().apply {
                    type = "commentedYourPost"
                    actor = NotificationMessage.Group.Actor().apply {
                        uid = 0L
                        name = "Somebody"
                        image =
                            "https://about.flipboard.com/wp-content/themes/flipboard/images/flipboard-new-250.png"
                    }
                    magazine = NotificationMessage.Group.Magazine().apply {
                        magazineId = "fakeMagazineId:m:0"
                        magazineText = "Some Magazine"
                    }
                }
                mockMessage.usage_event_type = "fl.soc.commentedyourpost"
                NotificationHelper.showNotification(context, mockMessage)
                true
            }
            isIconSpaceReserved = false
        })

        category.addPreference(Preference(context).apply {
            title = "Mock push notification (commentedpostyoucommented)"
            setOnPreferenceClickListener {
                val mockMessage = NotificationMessage()
                mockMessage.uid = FlipboardManager.instance.user.uid
                mockMessage.alert = "Somebody also commented on your flip in Some Magazine"
                mockMessage.group = NotificationMessage.Group().apply {
                    type = "commentedPostYouCommented"
                    actor = NotificationMessage.Group.Actor().apply {
                        uid = 0L
                        name = "Somebody"
                        image =
                            "https://about.flipboard.com/wp-content/themes/flipboard/images/flipboard-new-250.png"
                    }
                    magazine = NotificationMessage.Group.Magazine().apply {
                        magazineId = "fakeMagazineId:m:0"
                        magazineText = "Some Magazine"
                    }
                }
                mockMessage.usage_event_type = "fl.soc.commentedpostyoucommented"
                NotificationHelper.showNotification(context, mockMessage)
                true
            }
            isIconSpaceReserved = false
        })

        category.addPreference(Preference(context).apply {
            title = "Mock push notification story"
            setOnPreferenceClickListener {
                // This story mock sets no group; it carries a title, small image and action URL,
                // and reuses the addedpost usage event type.
                val mockMessage = NotificationMessage()
                mockMessage.uid = FlipboardManager.instance.user.uid
                mockMessage.title = "Ukraine Crisis"
                mockMessage.alert =
                    "Russia's currency fell about 30% as its economy is pummeled by Western sanctions and some Russians lined up at banks to withdraw money."
                mockMessage.smallImage =
                    "https://ic-cdn.flipboard.com/storage.googleapis.com/0948595c73642bb0830e17ac46142746a7a4915f/_small.jpeg"
                mockMessage.actionURL =
                    "flipboard://showSection/resolve%2Fflipboard%2Furl%252Fhttps%253A%252F%252Fapnews.com%252Farticle%252Frussia-ukraine-business-europe-japan-9fbeb1c66c523f4018abb8ebc6580839?back=flipboard%2Fcurator%252Fmagazine%252FGdry_f_STwWsl-LOSlGi3g%253Am%253A43591897"
                mockMessage.usage_event_type = "fl.soc.addedpost"
                NotificationHelper.showNotification(context, mockMessage)
                true
            }
            isIconSpaceReserved = false
        })
    }

    private fun addServerPrefs(context: Context, screen: PreferenceScreen) {
        val category = PreferenceCategory(context).apply {
            title = "Server"
            isIconSpaceReserved = false
        }
        screen.addPreference(category)

        category.addPreference(
            Preference(context).apply {
                title = "Flap base URL"
                // Shows the base URL current at build time; the picker callback refreshes it.
                summary = FlapEnvironment.getBaseUrl()
                setOnPreferenceClickListener {
                    // The callback reads the URL back from FlapEnvironment rather than taking it
                    // from the picker, so the summary shows what is actually in effect.
                    FlapEnvironment.showBaseUrlPicker(context) {
                        summary = FlapEnvironment.getBaseUrl()
                        DebugToaster.show(context, "Flap base URL changed")
                    }
                    true
                }
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            SwitchPreferenceCompat(context).apply {
                // The same key is read by isServerTracingEnabled; off by default.
                key = "force_enable_server_tracing"
                title = "Force enable server tracing"
                setDefaultValue(false)
                isIconSpaceReserved = false
            }
        )

        category.addPreference(
            Preference(context).apply {
                title = "Request Logs"
                setOnPreferenceClickListener {
                    // Opens the generic fragment host with the title "Request Logs", the number 3
                    // and "settings" as its arguments.
                    startActivity(GenericFragmentActivity.createIntent(context, "Request Logs", 3, "settings"))
                    true
                }
                isIconSpaceReserved = false
            }
        )
    }

    /**
     * Shows the override when one is set; otherwise the system locale followed by "(following
     * system locale)".
     */
    private fun localeLabel(): String =
        LocaleManager.getLocaleOverride()
            ?: "${LocaleManager.getSystemLocale()} (following system locale)"

    private fun addLocalizationPrefs(context: Context, screen: PreferenceScreen) {
        val locCategory = PreferenceCategory(context).apply {
            title = "Localization"
            isIconSpaceReserved = false
        }
        screen.addPreference(locCategory)

        val localeOverridePref = Preference(context).apply {
            title = "Locale Override"
            summary = localeLabel()
            setOnPreferenceClickListener {
                // Captured before the picker opens so a real change can be told apart from picking
                // the same locale again.
                val originalLocale = LocaleManager.getEffectiveLocale()
                LocaleManager.showLocalePicker(context) {
                    summary = localeLabel()
                    // The summary is refreshed on every pick, but the toast appears only when the
                    // effective locale actually changed.
                    if (LocaleManager.getEffectiveLocale() != originalLocale) {
                        DebugToaster.show(context, "Locale changed")
                    }
                }
                true
            }
            isIconSpaceReserved = false
        }
        locCategory.addPreference(localeOverridePref)
    }
}
