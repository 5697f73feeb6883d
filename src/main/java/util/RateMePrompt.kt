package util

import android.content.Intent
import android.net.Uri
import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.activities.FlipboardActivity
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import res.StringRes

/**
 * The "rate the app" prompt. Once it is due, [setPending] asks the user on the screen in front
 * whether to rate the app now, later or never, and keeps the answer in the preferences that the
 * update-or-rate check reads: "rate_state" ("yes", "later" or "no"), "rate_time" (when it was last
 * shown, in ms) and "rate_me_shown_count".
 */
object RateMePrompt {

    private const val TAG = "rate_me"

    // A prompt is waiting to be shown or on screen.
    @Volatile
    private var pending = false

    /** A new prompt may be asked for only while none is waiting or on screen. */
    @JvmStatic
    fun canShow(): Boolean = !pending

    /**
     * Marks a prompt as due and shows it on the screen in front. With no screen that can show it
     * nothing is kept pending, so a later check asks again.
     */
    @JvmStatic
    fun setPending(pending: Boolean) {
        this.pending = pending
        if (pending) {
            FlipboardManager.instance.runOnMainThread { show() }
        }
    }

    private fun show() {
        val activity = FlipboardManager.instance.getCurrentActivity() as? FlipboardActivity
        if (activity == null || !activity.isActive()) {
            pending = false
            return
        }
        val preferences = FlipboardManager.instance.getSharedPreferences()
        preferences.edit()
            .putInt("rate_me_shown_count", preferences.getInt("rate_me_shown_count", 0) + 1)
            .putLong("rate_time", System.currentTimeMillis())
            .apply()
        val dialog = ConfirmDialogFragment()
        dialog.setTitleRes(StringRes.rateMeTitle)
        dialog.setMessageRes(StringRes.rateMeMessage)
        dialog.setPositiveButtonRes(StringRes.rateMeRateNow)
        dialog.setNeutralButton(StringRes.rateMeLater)
        dialog.setNegativeButtonRes(StringRes.rateMeNoThanks)
        dialog.setDialogListener(RateMeDialogListener())
        dialog.show(activity.supportFragmentManager, TAG)
    }

    private fun answer(state: String) {
        FlipboardManager.instance.getSharedPreferences().edit().putString("rate_state", state).apply()
    }

    private class RateMeDialogListener : DialogActionListener() {

        override fun onPositive(dialog: DialogFragment) {
            answer("yes")
            ConfigRepository.getConfig().appRatingURL?.let {
                dialog.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }
        }

        override fun onNeutral(dialog: DialogFragment) {
            answer("later")
        }

        override fun onNegative(dialog: DialogFragment) {
            answer("no")
        }

        // Closing the prompt without an answer counts as "later".
        override fun onCancel(dialog: DialogFragment) {
            answer("later")
        }

        override fun onDismiss(dialog: DialogFragment) {
            pending = false
        }
    }
}
