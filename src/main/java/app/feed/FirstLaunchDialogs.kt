/*
 * Shows first-launch dialogs and builds the usage events for first-launch and sign-in screens.
 * showStartupDialogs shows at most one one-shot dialog, chosen by an intent extra or a
 * shared-prefs flag. It then reaches showWhenReady, either right away or from the dialog's
 * positive button. showWhenReady posts a delayed check that may show an incompatible-device
 * warning, rate-limited by timestamps that claimWarning keeps in shared prefs. The tracking
 * methods fill nav_from and method the same way, and trackExitEvent also consumes and clears
 * pending FirstLaunchState data after a successful existing-user sign-in.
 */
package app.feed

import androidx.fragment.app.DialogFragment

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent

import firstlaunch.FirstLaunchState
import flipboard.activities.FlipboardActivity
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener

import app.feed.SignInResult.SignInMethod
import app.feed.SignInResult.SmartLockCredential

import res.StringRes

/**
 * Contains [ConfirmDialogFragment]-backed alerts and dialogs used during first launch and login
 */
object FirstLaunchDialogs {
    /**
     * Held on the singleton object, so it lasts for the whole process. It is set before posting so
     * repeated startup calls schedule only one check, and it is cleared only when the activity is
     * inactive at run time.
     */
    private var warnedThisSession = false

    /* Returns false if we have already warned the user in the recent period.  Once per week
     * for each individual warning, once per day for any warning.
     */
    private fun claimWarning(key: String): Boolean {
        val now = System.currentTimeMillis()
        val flipboardManager = FlipboardManager.Companion
        // A default of 0 means this key was never warned, which the last > 0 test treats as
        // "allowed".
        var last = flipboardManager.getInstance().getSharedPrefs().getLong("warned_" + key, 0)
        // The window is 1000*60*60*24*7 = 604,800,000 ms, which fits in Int before it is widened
        // by adding to the Long. For example, a warning 3 days ago gives now < last + 7 days, so
        // this returns false.
        if (last > 0 && now < last + 1000 * 60 * 60 * 24 * 7) {
            return false
        }
        // This timestamp is shared by every key, so a warning for any key 5 hours ago also blocks
        // this one for the rest of its 86,400,000 ms day.
        last = flipboardManager.getInstance().getSharedPrefs().getLong("warned_last", 0)
        if (last > 0 && now < last + 1000 * 60 * 60 * 24) {
            return false
        }

        /* Mark that we are warning the user now so that the check above applies. */
        val editor = flipboardManager.getInstance().getSharedPrefs().edit()
        // Both stamps get the same now. apply() updates the in-memory prefs at once, so a later
        // claimWarning call sees them even before the disk write ends.
        editor.putLong("warned_last", now)
        editor.putLong("warned_" + key, now)
        editor.apply()
        return true
    }

    /**
     * delay is in milliseconds and goes straight to postDelayed.
     */
    private fun showWhenReady(activity: FlipboardActivity, delay: Long) {
        if (warnedThisSession) {
            return
        }
        warnedThisSession = true
        FlipboardManager.Companion.getInstance().postDelayed(delay) { showDialogWhenReady(activity) }
    }

    private fun showDialogWhenReady(activity: FlipboardActivity) {
        // The activity may have stopped during the delay. Resetting the flag lets a later
        // showStartupDialogs call schedule the check again.
        if (!activity.isActive()) {
            warnedThisSession = false
            return
        }
        // When the device is compatible nothing is shown, and warnedThisSession stays true.
        if (!FlipboardManager.Companion.getInstance().isDeviceCompatible()) {
            // Timestamps are recorded only when claimWarning returns true, before the dialog is
            // built, so the warning counts as given even if showing it fails.
            if (claimWarning("compat")) {
                val dialog = ConfirmDialogFragment()
                dialog.setPositiveButtonId(StringRes.okButton)
                dialog.setMessageId(StringRes.incompatibleDeviceMessage)
                dialog.show(activity.supportFragmentManager, "incompatible")
            }
        }
    }

    /**
     * Shows the invite or smart link dialog, or schedules the compatibility warning
     */
    @JvmStatic
    fun showStartupDialogs(flipboardActivity: FlipboardActivity) {
        val intent = flipboardActivity.intent
        // The extra is removed from the activity's intent, so the same intent does not show the
        // invite dialog again on a later call.
        if (intent.getBooleanExtra("extra_show_invite_dialog", false)) {
            intent.removeExtra("extra_show_invite_dialog")
            val dialog = ConfirmDialogFragment()
            dialog.setTitleId(StringRes.inviteTitle)
            dialog.setMessageId(StringRes.inviteMessage)
            dialog.setPositiveButtonId(StringRes.okButton)
            // Back and outside taps cannot dismiss it, so the compatibility check is scheduled
            // only through onPositive.
            dialog.setCancelable(false)
            dialog.setListener(object : DialogActionListener() {
                override fun onPositive(dialog: DialogFragment) {
                    showWhenReady(flipboardActivity, 300)
                }
            })
            dialog.show(flipboardActivity.supportFragmentManager, "account_required")
        } else {
            val flipboardManager = FlipboardManager.Companion
            // The flag is removed before the dialog shows, so this message appears at most once
            // even if the user leaves without tapping.
            if (flipboardManager.getInstance().getSharedPrefs().getBoolean("show_firstlaunch_smartlink_message", false)) {
                val editor = flipboardManager.getInstance().getSharedPrefs().edit()
                editor.remove("show_firstlaunch_smartlink_message")
                editor.apply()
                val dialog = ConfirmDialogFragment()
                dialog.setTitleId(StringRes.smartlinkTitle)
                dialog.setMessageId(StringRes.smartlinkMessage)
                dialog.setPositiveButtonId(StringRes.okButton)
                dialog.setCancelable(false)
                dialog.setListener(object : DialogActionListener() {
                    override fun onPositive(dialog: DialogFragment) {
                        showWhenReady(flipboardActivity, 300)
                    }
                })
                dialog.show(flipboardActivity.supportFragmentManager, "smartlink_message")
            } else {
                // With no one-shot dialog, the check waits 1500 ms instead of the 300 ms used
                // after a button tap.
                showWhenReady(flipboardActivity, 1500)
            }
        }
    }

    /**
     * Shows no UI. It adds each default topic-picker section from the first-launch config to the
     * sync service, and returns early if the config or its list is null.
     */
    fun showTopicPickerSections() {
        val firstLaunchConfigData = FirstLaunchState.getFirstLaunchConfig()
        val defaultSections = firstLaunchConfigData?.TopicPickerDefaultSections ?: return
        val syncService = FlipboardManager.Companion.getInstance().getSyncService()
        val count = defaultSections.size
        for (i in defaultSections.indices) {
            val firstRunSection = defaultSections[i]
            val section = Section(firstRunSection, firstRunSection.title)
            // The fourth argument is true only for the last element; with 3 sections it is false,
            // false, true.
            syncService.addSection(section, -2, true, i == count - 1, "firstlaunch", null, null)
        }
    }

    /**
     * Returns true only when it showed the no-network dialog, and false when connected so the
     * caller can go on.
     */
    fun showNoNetworkDialog(flipboardActivity: FlipboardActivity): Boolean {
        if (FlipboardManager.Companion.getInstance().getNetworkManager().isConnected()) {
            return false
        }
        val dialog = ConfirmDialogFragment()
        dialog.setTitleId(StringRes.noNetworkTitle)
        dialog.setMessageId(StringRes.noNetworkMessage)
        dialog.setPositiveButtonId(StringRes.okButton)
        dialog.show(flipboardActivity.supportFragmentManager, "no_network")
        return true
    }

    fun createUsageEvent(action: UsageEvent.EventAction): UsageEvent {
        val event = UsageEvent.create(action, UsageEvent.EventCategory.firstlaunch)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.category_selector)
        event.set(UsageEvent.CommonEventData.method, getMethodData())
        // nav_from is "home_carousel" when AppFlags reports the home carousel, otherwise
        // "firstlaunch".
        event.set(UsageEvent.CommonEventData.nav_from, if (!AppFlags.isFromHomeCarousel()) "firstlaunch" else "home_carousel")
        return event
    }

    fun getMethodData(): UsageEvent.MethodEventData {
        val service = FlipboardManager.Companion.getInstance().getSyncService()
        // Reports unknown until the sync service has loaded, then anonymous or existing based on
        // its state.
        return if (service.isLoaded()) {
            if (service.isAnonymous()) {
                UsageEvent.MethodEventData.anonymous_user
            } else {
                UsageEvent.MethodEventData.existing_user
            }
        } else UsageEvent.MethodEventData.unknown
    }

    /**
     * Fires an enter event along with session data.
     */
    fun trackEnterEvent(wasAlreadySelected: Boolean,
                        page: String,
                        navFrom: String,
                        usageCategory: UsageEvent.EventCategory) {
        val event = UsageEvent.create(UsageEvent.EventAction.enter, usageCategory)
        // When wasAlreadySelected is true, nav_from is forced to "continue" and method to unknown,
        // ignoring navFrom and sync state.
        event.set(UsageEvent.CommonEventData.nav_from, if (wasAlreadySelected) "continue" else navFrom)
        event.set(UsageEvent.CommonEventData.method, if (wasAlreadySelected) UsageEvent.MethodEventData.unknown else getMethodData())
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.set(UsageEvent.CommonEventData.url, page)
        event.submit(true)
    }

    /**
     * Fires an exit event along with session data.
     */
    fun trackExitEvent(wasAlreadySelected: Boolean,
                       usageCategory: UsageEvent.EventCategory,
                       page: String,
                       navFrom: String,
                       thisSessionMethod: SignInMethod?,
                       isExistUser: Boolean,
                       smartLockCredential: SmartLockCredential?,
                       usageSuccess: Int) {
        val event = UsageEvent.create(UsageEvent.EventAction.exit, usageCategory)
        event.set(UsageEvent.CommonEventData.nav_from, if (wasAlreadySelected) "continue" else navFrom)
        val method: UsageEvent.MethodEventData
        // Only 0 takes this branch. Any other value, not just 1, reports existing_user or new_user
        // from isExistUser.
        if (usageSuccess == 0) {
            method = if (wasAlreadySelected) {
                UsageEvent.MethodEventData.unknown
            } else {
                getMethodData()
            }
        } else {
            method = if (isExistUser) {
                UsageEvent.MethodEventData.existing_user
            } else {
                UsageEvent.MethodEventData.new_user
            }
        }
        event.set(UsageEvent.CommonEventData.method, method)
        event.set(UsageEvent.CommonEventData.target_id, thisSessionMethod)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.set(UsageEvent.CommonEventData.success, usageSuccess)
        // SmartLock fields are added only when usageSuccess is exactly 1 and the credential
        // reports it was used.
        if (usageSuccess == 1 && smartLockCredential != null && smartLockCredential.isUsed()) {
            event.set(UsageEvent.CommonEventData.partner_id, "smartlock")
            event.set(UsageEvent.CommonEventData.item_type, if (smartLockCredential.isSavedCredential()) "saved_credential" else "sign_in_hint")
        }
        // This page value is overwritten below when a successful existing-user exit has a stored
        // FirstLaunchState URL.
        event.set(UsageEvent.CommonEventData.url, page)
        // The stored section id, URL and refer URL are copied only when present. All four fields,
        // source included, are then cleared so a later exit event cannot reuse them.
        if (usageSuccess == 1 && isExistUser) {
            val dataState = FirstLaunchState
            val usageItemId = dataState.getSectionId()
            if (usageItemId != null) {
                event.set(UsageEvent.CommonEventData.section_id, usageItemId)
            }
            val usageSectionId = dataState.getUrl()
            if (usageSectionId != null) {
                event.set(UsageEvent.CommonEventData.url, usageSectionId)
            }
            val usageReferUrl = dataState.getReferUrl()
            if (usageReferUrl != null) {
                event.set(UsageEvent.CommonEventData.refer_url, usageReferUrl)
            }
            dataState.setSectionId(null)
            dataState.setSource(null)
            dataState.setUrl(null)
            dataState.setReferUrl(null)
        }
        event.submit()
        // Runs after submit, only for a new user with usageSuccess exactly 1.
        if (!isExistUser && usageSuccess == 1) {
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
        }
    }

    /**
     * Records the tapped sign-in method as target_id, using the same wasAlreadySelected overrides
     * as the enter and exit events.
     */
    fun trackSignInTap(wasAlreadySelected: Boolean, usageCategory: UsageEvent.EventCategory, navFrom: String, signInMethod: SignInMethod) {
        val event = UsageEvent.create(UsageEvent.EventAction.tap_action, usageCategory)
        event.set(UsageEvent.CommonEventData.nav_from, if (wasAlreadySelected) "continue" else navFrom)
        event.set(UsageEvent.CommonEventData.method, if (wasAlreadySelected) UsageEvent.MethodEventData.unknown else getMethodData())
        event.set(UsageEvent.CommonEventData.target_id, signInMethod)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.connect)
        event.submit()
    }
}
