/*
 * Decides when to show the app's account, upgrade and rate prompts, and carries out what the user
 * picks. showUpdateOrRatePrompts reads the remote config and SharedPreferences counters, shows the
 * update dialog directly, and only marks the rate prompt as pending through RateMePrompt. The
 * relogin, privacy, public profile and email dialogs each pair a dialog with a listener or action
 * object. That object launches the next activity, calls the API through RxJava with results
 * handled on the main thread, and submits UsageEvent tracking. The relogin path shares one flag on
 * the manager, isReloggingIn, which must be cleared on every exit from the dialog or later relogin
 * requests are ignored.
 */
package flipboard.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.text.format.DateUtils
import android.util.Log
import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import app.ext.StringFormatter
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.activities.SectionActivity
import flipboard.activities.ServiceLoginActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.gui.ActionDialog
import flipboard.model.FlapObjectResult
import flipboard.toolbox.usage.UsageEvent
import java.io.IOException
import res.StringRes
import app.rx.ActionCallback
import timeutil.toMillis
import util.AccountLauncher
import app.feed.Logger
import util.RateMePrompt
import alertdialog.setTitleText as setDialogTitle
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers

object AppPromptManager {

    /**
     * Parses the running app's version string into a Long with the manager's parseVersion, so it
     * can be compared numerically with the config thresholds below.
     */
    private fun currentVersion() = with(FlipboardManager.appAccessor.getInstance()) { parseVersion(getAppVersion()) }

    /**
     * True only when the config names a minimum version and it parses higher than l1; a missing
     * value never counts as below minimum.
     */
    private fun isBelowMinimumVersion(l1: Long): Boolean {
        val minMinimumVersion = ConfigRepository.getConfig().appMinimumVersion
        return minMinimumVersion != null && FlipboardManager.appAccessor.getInstance().parseVersion(minMinimumVersion) > l1
    }

    /**
     * Same rule against appLatestVersion. Being below latest makes the update prompt optional,
     * whereas being below minimum makes it forced in showUpdateDialog.
     */
    private fun isBelowLatestVersion(l1: Long): Boolean {
        val latestVersion = ConfigRepository.getConfig().appLatestVersion
        return latestVersion != null && FlipboardManager.appAccessor.getInstance().parseVersion(latestVersion) > l1
    }

    /**
     * Asks the user to sign in to serviceName again from the current activity. A null message
     * falls back to the relogin string formatted with the service's configured name.
     */
    fun relogin(serviceName: String?, sectionId: String?, message: String?, keepActivity: Boolean) {
        val flipboardManager = FlipboardManager.appAccessor.getInstance()
        flipboardManager.getLog().apply {
            if (isEnabled()) {
                // The main logger logs under the bare tag; any other logger appends its own name
                // after ": ".
                Log.d(if (this === Logger.MAIN) Logger.Companion.getTag() else Logger.Companion.getTag() + ": " + getName(),
                        "relogin " + serviceName + ", isReloggingIn=" + flipboardManager.isReloggingIn())
            }
        }
        // A null service or a relogin already in progress drops the request, so at most one
        // relogin dialog is open at a time.
        if (serviceName == null || flipboardManager.isReloggingIn()) {
            return
        }
        val configService = flipboardManager.getConfigService(serviceName)
        val activity = flipboardManager.getCurrentActivity() as? FlipboardActivity
        // The flag is set only when a dialog will really be shown. With no active
        // FlipboardActivity the call does nothing and the flag stays clear.
        if (activity != null && activity.isActive()) {
            flipboardManager.setReloggingIn(true)
            var dialog = ConfirmDialogFragment()
            dialog.setMessageText(message ?: StringFormatter.format(flipboardManager.getAppContext().getString(StringRes.reloginMessage), configService.name))
            dialog.setNegativeButtonRes(StringRes.cancel)
            dialog.setPositiveButtonRes(StringRes.ok)
            // The listener is responsible for clearing isReloggingIn again on a login result, on
            // negative or on cancel.
            dialog.setDialogListener(ReloginDialogListener(flipboardManager, keepActivity, activity, serviceName, sectionId))
            dialog.show(activity.supportFragmentManager, "relogin")
        }
    }

    /**
     * Fetches the user info and runs onComplete on the main thread only when the stream completes.
     * On error onComplete is not called and the error goes to ActionCallback.
     */
    fun refreshUserProfile(onComplete: () -> Unit) {
        FlipboardManager.appAccessor.getInstance().getFlap().getApi().getUserInfo(0)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { onComplete() }
            .subscribe(ActionCallback())
    }

    /**
     * Handles the relogin dialog buttons. The activity is the one that showed the dialog, and it
     * also receives the login result.
     */
    class ReloginDialogListener(private val flipboardManager: FlipboardManager,
                                private val keepActivity: Boolean,
                                private val activity: FlipboardActivity,
                                private val serviceName: String,
                                private val sectionId: String?) : DialogActionListener() {

        override fun onPositive(dialog: DialogFragment) {
            super.onPositive(dialog)
            val syncService = flipboardManager.getUser()
            val intent = Intent(activity, ServiceLoginActivity::class.java)
            intent.putExtra("service", serviceName)
            intent.putExtra("viewSectionAfterSuccess", true)
            intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin")
            if ("thanks" == serviceName) {
                intent.putExtra("extra_entry_point_for_thanks_login", "contentguide")
            }
            intent.putExtra("extra_entry_section_id", sectionId)
            // Read before login so the account afterwards can be compared with it.
            val account = syncService.getAccount(serviceName)
            // The flag is cleared in the result callback rather than before launching, so it stays
            // set while the login screen is open.
            activity.launchForResult(intent, 200) { requestCode, resultCode, data ->
                flipboardManager.setReloggingIn(false)
                if (resultCode == Activity.RESULT_OK) {
                    val newAccount = syncService.getAccount(serviceName)
                    flipboardManager.getLog().apply {
                        if (isEnabled()) {
                            Log.i(if (this === Logger.MAIN) Logger.Companion.getTag() else Logger.Companion.getTag() + ": " + getName(),
                                    "relogin succeeded: old=$account, new=$newAccount")
                        }
                    }
                    // A different user id means another account signed in, so the service's
                    // account-change handling runs. The same user, or a missing old or new
                    // account, only updates the stored account.
                    if (account != null && newAccount != null && account.userid != newAccount.userid) {
                        syncService.onServiceAccountChanged(serviceName)
                    } else {
                        syncService.updateAccount(newAccount)
                    }
                    // Every open SectionActivity is finished once login succeeds, whichever branch
                    // ran above.
                    FlipboardActivity.forEachActivity(SectionActivity::class.java) { it.finish() }
                } else {
                    flipboardManager.getLog().apply {
                        if (isEnabled()) {
                            Log.i(if (this === Logger.MAIN) Logger.Companion.getTag() else Logger.Companion.getTag() + ": " + getName(),
                                    "relogin failed: $serviceName")
                        }
                    }
                }
            }
        }

        override fun onNegative(dialog: DialogFragment) {
            super.onNegative(dialog)
            flipboardManager.setReloggingIn(false)
            // When keepActivity is false, the screen that asked for the relogin is closed when the
            // user declines.
            if (!keepActivity) {
                activity.finish()
            }
        }

        /**
         * A back press or outside tap only clears the flag; the activity stays open.
         */
        override fun onCancel(dialog: DialogFragment) {
            super.onCancel(dialog)
            flipboardManager.setReloggingIn(false)
        }
    }

    /**
     * True once the stored show count has reached the config maximum, e.g. count 3 with max 3. The
     * caller negates it, so the rate prompt stays eligible only while the count is below the
     * maximum.
     */
    fun shouldShowRateMe(sharedPrefs: SharedPreferences): Boolean {
        return sharedPrefs.getInt("rate_me_shown_count", 0) >= ConfigRepository.getConfig().maxTimesToDisplayRateMe
    }

    /**
     * Runs both prompt checks in one pass. The update dialog is shown at once, while the rate
     * prompt is only marked pending for RateMePrompt to show.
     */
    fun showUpdateOrRatePrompts(activity: Activity) {
        val accessor = FlipboardManager.appAccessor
        val launchCount = accessor.getInstance().getLaunchCount()
        val setting = ConfigRepository.getConfig()
        val currentTsMs = System.currentTimeMillis()
        val preferences = accessor.getInstance().getSharedPreferences()
        var showRateDialog = false
        // "rate_time" is shared: the update alert below writes it too, so showing an update alert
        // also pushes back the rate prompt's time checks on later launches.
        val lastTriedToRateMs = preferences.getLong("rate_time", 0)
        val rateMeAlertCount = preferences.getInt("update_alert_count", 0)
        // A maxUpdateAlerts of 0 or less disables the cap. With a cap of 3 and a stored count of
        // 3, no further update alert is shown.
        val maxedOutUpdateAlertCount = setting.maxUpdateAlerts > 0 && rateMeAlertCount >= setting.maxUpdateAlerts
        val flipboardVersion = currentVersion()
        // All four must hold: the cap is not reached, more than a day has passed since rate_time,
        // the launch count is strictly above the minimum, and the app is below either the latest
        // or the minimum version.
        val showUpdateAlert = !maxedOutUpdateAlertCount &&
                lastTriedToRateMs < currentTsMs - DateUtils.DAY_IN_MILLIS &&
                launchCount > setting.minLaunchesToDisplayUpdate && (isBelowLatestVersion(flipboardVersion) || isBelowMinimumVersion(flipboardVersion))

        // The count and timestamp are stored before showing, so a second call within a day finds
        // rate_time too recent and shows nothing.
        if (showUpdateAlert) {
            preferences.edit()
                    .putLong("rate_time", currentTsMs)
                    .putInt("update_alert_count", rateMeAlertCount + 1)
                    .apply()
            showUpdateDialog(activity)
        }

        // Evaluated up front and used only as the last condition of the rate check.
        val canShowRateMe = RateMePrompt.canShow()
        if (setting.appRatingURL != null) { // We have a rating url
            val rateMeState = preferences.getString("rate_state", null)
            val launchCountWhenDialogFirstShown = preferences.getInt("rate_launch", 0)
            // Proceeds only when no final "yes" or "no" answer is stored, the user has no pending
            // action prompt, and the show count is below the config maximum.
            if ((rateMeState == null || rateMeState != "yes" && rateMeState != "no") && accessor.getInstance().getUser().userActionPrompt == null && !shouldShowRateMe(preferences)) {
                // The first eligible launch only records the launch count and time as the
                // baseline; no prompt is shown on that launch. lastTriedToRateMs is the value read
                // before any update-alert write above.
                if (lastTriedToRateMs == 0L) {
                    preferences.edit().putInt("rate_launch", launchCount)
                            .putLong("rate_time", currentTsMs).apply()
                } else if ((rateMeState == null || rateMeState != "later" || currentTsMs >= lastTriedToRateMs + setting.minTimeToDisplayRateMeAfterRateLater.toMillis) && currentTsMs >= lastTriedToRateMs + setting.minTimeToDisplayRateMe.toMillis && launchCount >= launchCountWhenDialogFirstShown + setting.minLaunchesToDisplayRateMe && canShowRateMe) {
                    showRateDialog = true
                }
            }
        }
        if (showRateDialog) {
            RateMePrompt.setPending(true)
        }
    }

    /**
     * Start the flow for making the account public, or private
     */
    fun showPrivacyChangeDialog(context: Context, isPrivate: Boolean, onUpdateBegin: () -> Unit, onUpdateEnd: () -> Unit, onUpdateCancel: () -> Unit) {
        // If there there is nothing to change, then exit
        if (FlipboardManager.appAccessor.getInstance().getUser().privateProfile == isPrivate) {
            return
        }

        val builder = MaterialAlertDialogBuilder(context)
        val dialogTitle = if (isPrivate) {
            StringRes.makePrivateTitle
        } else {
            StringRes.makePublicTitle
        }
        builder.setDialogTitle(dialogTitle)

        // The dialog body differs per the direction of the change
        builder.setMessage(if (isPrivate) StringRes.makePrivateMessage else StringRes.makePublicMessage)

        // Add the action buttons
        builder.setPositiveButton(if (isPrivate) StringRes.makePrivateButton else StringRes.ok) { _, _ ->
            onUpdateBegin()
            // A response without success is turned into an IOException inside doOnNext, so it
            // takes the doOnError path. Only a successful response updates and saves
            // privateProfile on the user.
            FlipboardManager.appAccessor.getInstance().getFlap().getApi().setPrivateProfile(isPrivate)
                .observeOnMainThread()
                .subscribeOnIo()
                .doOnNext { userInfo ->
                    if (!userInfo.success) {
                        throw IOException("Error occurred during updateAccountProfile")
                    }
                    val accessor = FlipboardManager.appAccessor
                    accessor.getInstance().getUser().privateProfile = userInfo.privateProfile
                    accessor.getInstance().getUser().save()
                }
                .doOnError { _ ->
                    onUpdateCancel()
                    // The error bar is shown only when the context is a FlipboardActivity, but
                    // onUpdateCancel runs either way. doFinally then also calls onUpdateEnd, so a
                    // failure reports both cancel and end.
                    val activity = context as? FlipboardActivity
                    activity?.getMessageBar()?.showError(context.getString(StringRes.profileUpdateError))
                }
                .doFinally { onUpdateEnd() }
                .subscribe(ActionCallback())
        }
        // Cancel and back-dismiss only call onUpdateCancel; onUpdateBegin and onUpdateEnd are not
        // called on these paths.
        builder.setNegativeButton(StringRes.cancel) { _, _ ->
            onUpdateCancel()
        }
        builder.setOnCancelListener { onUpdateCancel() }

        // Show it
        builder.show()
    }

    /**
     * A forReason of "comment" or "flip" picks a matching title; any other value uses the default
     * title.
     */
    fun showMakeProfilePublicDialog(activity: FlipboardActivity, forReason: String) {
        val dialog = ConfirmDialogFragment()
        dialog.setTitleRes(if (forReason == "comment") {
            StringRes.publicProfileCommentTitle
        } else if (forReason == "flip") {
            StringRes.publicProfileFlipTitle
        } else {
            StringRes.publicProfileDefaultTitle
        })
        dialog.setMessageRes(StringRes.publicProfileMessage)
        dialog.setPositiveButtonRes(StringRes.publicProfileAction)
        dialog.setNegativeButtonRes(StringRes.notNow)
        // The listener receives the dialog itself so it can start UpdateAccountActivity from the
        // fragment.
        dialog.setDialogListener(UpdateAccountDialogListener(dialog))
        dialog.showIn(activity, "make_profile_public")
    }

    fun showUpdateDialog(activity: Activity) {
        val dialog = ConfirmDialogFragment()
        val appVersion = currentVersion()
        // The exit event starts with success 0 and is submitted by the listener on dismiss; only
        // the positive button raises it to 1.
        val trackingEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
        trackingEvent[UsageEvent.CommonEventData.type] = "update_app"
        trackingEvent[UsageEvent.CommonEventData.success] = 0
        dialog.setDialogListener(UpgradeDialogListener(activity, trackingEvent, appVersion))
        dialog.setPositiveButtonRes(StringRes.update)
        // Below the minimum, the dialog has no cancel button and the event is marked "forced".
        // When the app is only below the latest version, the user can cancel.
        if (isBelowMinimumVersion(appVersion)) {
            trackingEvent[UsageEvent.CommonEventData.display_style] = "forced"
        } else {
            dialog.setNegativeButtonRes(StringRes.cancel)
        }
        dialog.setMessageRes(StringRes.updateMessage)
        // The cast requires activity to be a FlipboardActivity; any other Activity type throws
        // ClassCastException here.
        dialog.show((activity as FlipboardActivity).supportFragmentManager, "upgrade")
    }

    /**
     * currentVersion is the value captured when the dialog was built, and it is checked against
     * the config again on cancel.
     */
    class UpgradeDialogListener(private val activity: Activity, private val event: UsageEvent, private val currentVersion: Long) : DialogActionListener() {

        override fun onPositive(dialog: DialogFragment) {
            super.onPositive(dialog)
            val appDownloadURL = ConfigRepository.getConfig().appDownloadURL
            // Without a download URL in the config, the button opens nothing but the event still
            // records success.
            appDownloadURL?.let {
                // When isNookDevice is set, a store-specific intent with a fixed product extra is
                // started instead of the URL.
                if (FlipboardManager.isNookDevice) {
                    val productDetails = Intent()
                    productDetails.action = "com.bn.sdk.shop.details"
                    productDetails.putExtra("product_details_ean", "2940043906816")
                    activity.startActivity(productDetails)
                } else {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
                }
            }
            event[UsageEvent.CommonEventData.success] = 1
        }

        override fun onCancel(dialog: DialogFragment?) {
            super.onCancel(dialog)
            // For a forced update, cancelling finishes the activity; for an optional update,
            // cancelling only closes the dialog.
            if (isBelowMinimumVersion(currentVersion)) {
                activity.finish()
            }
        }

        override fun onDismiss(dialog: DialogFragment) {
            super.onDismiss(dialog)
            // Submitted once per dismissal, with the success value set by whichever button ran.
            event.submit()
        }
    }

    class UpdateAccountDialogListener(private val confirmDialog: ConfirmDialogFragment) : DialogActionListener() {

        override fun onPositive(dialog: DialogFragment) {
            // Opens UpdateAccountActivity using the dialog fragment's context, then dismisses the
            // dialog explicitly.
            confirmDialog.startActivity(Intent(confirmDialog.context, UpdateAccountActivity::class.java))
            dialog.dismiss()
        }

        override fun onNegative(dialog: DialogFragment) {
            dialog.dismiss()
        }
    }

    /**
     * Show a dialog that explains the need to add an email address
     */
    fun showEmailConfirmDialog(activity: FlipboardActivity, sectionId: String?, sectionTitle: String?,
        targetEmail: String?, forReason: String, navFrom: String) {
        // A null or empty address shows the add-email dialog and logs "require_email". Any
        // non-empty address goes on to the confirm-email dialog below.
        if (targetEmail == null || targetEmail.isEmpty()) {
            val dialog = ConfirmDialogFragment()
            dialog.setMessageRes(
                if (forReason == "comment") {
                StringRes.emailRequiredCommentMessage
            } else if (forReason == "flip") {
                StringRes.emailRequiredFlipMessage
            } else {
                StringRes.emailRequiredDefaultMessage
            })
            dialog.setPositiveButtonRes(StringRes.addEmail)
            dialog.setNegativeButtonRes(StringRes.notNow)
            dialog.setDialogListener(EmailRequiredDialogListener(activity))
            dialog.showIn(activity, "require_email")
            val trackingEvent = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
            trackingEvent[UsageEvent.CommonEventData.type] = "require_email"
            trackingEvent[UsageEvent.CommonEventData.section_id] = sectionId
            trackingEvent[UsageEvent.CommonEventData.nav_from] = navFrom
            trackingEvent.submit()
            return
        }

        val titleStringRes = activity.getString(StringRes.confirmEmailHeaderTitle)
        // The chosen string is formatted with targetEmail and sectionTitle as arguments, in that
        // order.
        val messageStringRes = activity.getString( when (forReason) {
            "comment" -> StringRes.confirmEmailCommentMessage
            "flip" -> StringRes.confirmEmailFlipMessage
            else -> StringRes.confirmEmailDefaultMessage
        }, targetEmail, sectionTitle)


        // Send runs EmailConfirmAction, and Not now only logs a click through EmailNotNowAction.
        val builder = ActionDialog.createFromText(activity, titleStringRes, messageStringRes)
        builder.setPrimaryActionRes(StringRes.send,
                EmailConfirmAction(targetEmail, activity, sectionId, navFrom))
        builder.setSecondaryActionRes(StringRes.notNow, EmailNotNowAction(sectionId, navFrom))
        builder.show()
        // The display event is submitted right after show, whatever the user taps afterwards.
        val trackingEvent = UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general)
        trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email"
        trackingEvent[UsageEvent.CommonEventData.section_id] = sectionId
        trackingEvent[UsageEvent.CommonEventData.nav_from] = navFrom
        trackingEvent.submit()

    }

    /**
     * A function object passed as the secondary action; it only submits the tap_not_now click
     * event.
     */
    private class EmailNotNowAction(private val sectionId: String?, private val navFrom: String) : () -> Unit {
        override fun invoke() {
            val trackingEvent = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
            trackingEvent[UsageEvent.CommonEventData.method] = "tap_not_now"
            trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email"
            trackingEvent[UsageEvent.CommonEventData.section_id] = sectionId
            trackingEvent[UsageEvent.CommonEventData.nav_from] = navFrom
            trackingEvent.submit()
        }
    }

    /**
     * A function object passed as the primary action; it asks the API to update the email and
     * routes the result to the handlers below.
     */
    private class EmailConfirmAction(private val emailAddress: String, private val activity: FlipboardActivity,
                                     private val sectionId: String?, private val navFrom: String) : () -> Unit {
        override fun invoke() {
            val updateEmailObservable = FlipboardManager.appAccessor.getInstance().getFlap().getApi().updateEmail(emailAddress)
            val successHandler = EmailUpdateSuccessHandler(activity, emailAddress)
            val errorHandler = EmailUpdateErrorHandler(activity)
            // Each emitted result opens the sent dialog, and an error shows the message bar error;
            // ActionCallback is the subscriber.
            updateEmailObservable
                    .observeOnMainThread()
                    .subscribeOnIo()
                    .doOnNext { successHandler.onEmailUpdated(it) }
                    .doOnError { errorHandler.onEmailUpdateFailed(it) }
                    .subscribe(ActionCallback())
            // The tap_send event is submitted as soon as the request starts, before any result
            // arrives.
            val trackingEvent = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
            trackingEvent[UsageEvent.CommonEventData.method] = "tap_send"
            trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email"
            trackingEvent[UsageEvent.CommonEventData.section_id] = sectionId
            trackingEvent[UsageEvent.CommonEventData.nav_from] = navFrom
            trackingEvent.submit()
        }

        private class EmailUpdateSuccessHandler(private val activity: FlipboardActivity, private val emailAddress: String) {
            /**
             * The result's content is not read: any emission counts as success and shows the sent
             * dialog with the address.
             */
            fun onEmailUpdated(result: FlapObjectResult<*>) {
                val dialog = ConfirmDialogFragment()
                dialog.setTitleRes(StringRes.confirmEmailSentTitle)
                dialog.setMessageText(activity.getString(StringRes.confirmEmailSentMessage, emailAddress))
                dialog.setPositiveButtonRes(StringRes.openMail)
                dialog.setNegativeButtonRes(StringRes.notNow)
                dialog.setDialogListener(ConfirmEmailPromptListener(dialog))
                dialog.showIn(activity, "confirm_success_dialog")
                val trackingEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.alert)
                trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email_prompt"
                trackingEvent.submit()
            }

            class ConfirmEmailPromptListener(private val confirmDialog: ConfirmDialogFragment) : DialogActionListener() {

                override fun onPositive(dialog: DialogFragment) {
                    val trackingEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                    trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email_prompt"
                    trackingEvent[UsageEvent.CommonEventData.method] = "open_mail"
                    trackingEvent.submit()
                    // Opens the device's email app through a selector intent for the email
                    // category.
                    confirmDialog.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL))
                }

                /**
                 * Not now and cancel share one path, so both log the method "not_now".
                 */
                override fun onNegative(dialog: DialogFragment) = onCancel(dialog)

                override fun onCancel(dialog: DialogFragment) {
                    val trackingEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.alert)
                    trackingEvent[UsageEvent.CommonEventData.type] = "confirm_email_prompt"
                    trackingEvent[UsageEvent.CommonEventData.method] = "not_now"
                    trackingEvent.submit()
                }

            }
        }

        private class EmailUpdateErrorHandler(private val activity: FlipboardActivity) {
            /**
             * The throwable is not inspected; every failure shows the same error message.
             */
            fun onEmailUpdateFailed(t: Throwable?) {
                activity.getMessageBar().showError(activity.getString(StringRes.emailUpdateError))
            }
        }
    }

    class EmailRequiredDialogListener(private val activity: FlipboardActivity) : DialogActionListener() {

        /**
         * Opens the account update screen with the "detail" argument, then dismisses the dialog.
         */
        override fun onPositive(dialog: DialogFragment) {
            AccountLauncher.openUpdateAccount(activity, "detail")
            dialog.dismiss()
        }

        override fun onNegative(dialog: DialogFragment) {
            dialog.dismiss()
        }

    }

}
