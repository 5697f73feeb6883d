package firstlaunch

import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.model.TocSection
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.globalSharedPrefs
import json.JsonMapper
import res.StringRes
import util.FeedLinks

/**
 * What first launch knows about how the app was reached (the referring section, link and
 * referrer, and the source that sent the user), kept in the global preferences until an exit
 * event reports it, and the first-launch settings file with the topics to follow by default.
 */
object FirstLaunchState {
    private const val PREF_KEY_PRIVACY_POLICY_VERSION = "privacy_policy_version_seen"

    private const val CONFIG_FILE = "firstLaunch.json"
    private const val KEY_SECTION_ID = "first_launch_section_id"
    private const val KEY_SOURCE = "first_launch_source"
    private const val KEY_URL = "first_launch_url"
    private const val KEY_REFER_URL = "first_launch_refer_url"

    /** The first-launch settings file ([CONFIG_FILE], fetched like the other remote settings). */
    class FirstLaunchConfig {
        @Suppress("PropertyName")
        var TopicPickerDefaultSections: List<TocSection>? = null
    }

    /** The first-launch settings as last fetched, or null when there are none yet or they don't parse. */
    fun getFirstLaunchConfig(): FirstLaunchConfig? = try {
        JsonMapper.fromJson(FlipboardManager.instance.getRemoteConfigFile(CONFIG_FILE).readLocalBytes(), FirstLaunchConfig::class.java)
    } catch (e: Exception) {
        null
    }

    fun getSectionId(): String? = globalSharedPrefs.getString(KEY_SECTION_ID, null)

    fun setSectionId(sectionId: String?) = put(KEY_SECTION_ID, sectionId)

    fun getSource(): String? = globalSharedPrefs.getString(KEY_SOURCE, null)

    fun setSource(source: String?) = put(KEY_SOURCE, source)

    fun getUrl(): String? = globalSharedPrefs.getString(KEY_URL, null)

    fun setUrl(url: String?) = put(KEY_URL, url)

    fun getReferUrl(): String? = globalSharedPrefs.getString(KEY_REFER_URL, null)

    fun setReferUrl(referUrl: String?) = put(KEY_REFER_URL, referUrl)

    // A null value removes the key.
    private fun put(key: String, value: String?) {
        globalSharedPrefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()
    }

    /**
     * Tells the user, once per revision, that the privacy policy changed since they last saw it;
     * the dialog offers to open the policy. Returns true when the dialog is shown.
     * On the first launch ever nothing has changed for the user: the current revision is only
     * stored as seen.
     */
    fun showPrivacyPolicyChangedDialog(activity: FlipboardActivity): Boolean {
        val prefs = GlobalPrefs.getGlobalSharedPrefs()
        val config = ConfigRepository.config
        val current = config.privacyPolicyVersion
        val seen = prefs.getInt(PREF_KEY_PRIVACY_POLICY_VERSION, -1)
        if (current <= seen) return false
        prefs.edit().putInt(PREF_KEY_PRIVACY_POLICY_VERSION, current).apply()
        if (seen < 0) return false

        val url = config.privacyPolicyURLString
        val dialog = ConfirmDialogFragment()
        dialog.setTitleId(R.string.privacy_policy_changed_title)
        dialog.setMessageId(R.string.privacy_policy_changed_message)
        if (url.isNullOrEmpty()) {
            dialog.setPositiveButtonId(StringRes.okButton)
        } else {
            dialog.setPositiveButtonId(R.string.privacy_policy_read)
            dialog.setNegativeButton(StringRes.okButton)
            dialog.setListener(object : DialogActionListener() {
                override fun onPositive(dialog: DialogFragment) {
                    FeedLinks.openUrl(activity, "privacy_policy", url, "privacy_policy_changed")
                }
            })
        }
        dialog.show(activity.supportFragmentManager, "privacy_policy_changed")
        return true
    }
}
