package firstlaunch

import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.R
import flipboard.activities.FlipboardActivity
import flipboard.service.ConfigRepository
import flipboard.service.GlobalPrefs
import res.StringRes
import util.FeedLinks

/**
 * What the app remembers about the user's first launch and the notices that follow it.
 */
object FirstLaunchState {
    private const val PREF_KEY_PRIVACY_POLICY_VERSION = "privacy_policy_version_seen"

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
