/*
 * Handles the contributor side of group magazines: accepting an invite behind a login gate and
 * server error checks, leaving a magazine, sending an invite link, a one-time "joined" snackbar,
 * and reusing or creating a topical board and linking it to a magazine. Network calls are RxJava
 * chains that run on the IO scheduler and answer with ConfirmDialogFragment dialogs or toasts.
 * Acceptance runs acceptInviteAndJoin, then optionally showLoginRequired, then
 * acceptContributorInvite, which ends in handleInviteAccepted (leading to showAddToHomeDialog) or
 * handleAcceptInviteError. The snackbar list is a JSON array of section ids that loadPromptList
 * and savePromptList read and write under one preference key.
 */
package flipboard.gui.section

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import io.reactivex.rxjava3.schedulers.Schedulers
import app.rx.ActionCallback
import core.R
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener as DialogListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.ext.getStringOrNull
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import io.reactivex.rxjava3.core.Observable
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.UpdateAccountActivity
import flipboard.gui.ActionDialog
import flipboard.gui.Toaster
import flipboard.gui.board.SectionMagazineActions
import flipboard.io.FavoritesManager
import flipboard.model.BoardsResponse
import flipboard.model.Invite
import flipboard.model.Magazine
import flipboard.model.TocSection
import flipboard.model.flapresponse.AcceptInviteResponse
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionSyncEvent
import flipboard.service.SyncService
import flipboard.service.AppPromptManager as UserProfileService
import flipboard.service.UserStore
import flipboard.service.getGlobalSharedPrefs
import flipboard.toolbox.usage.UsageEvent
import groupmagazine.R as GroupMagazineR
import invites.InviteManager
import json.JsonMapper
import json.TypeDescriptor
import util.AccountUtil
import util.SnackbarUtil

// Methods for group magazine invite management.

fun showContributorPromptIfNeeded(activity: FlipboardActivity, section: Section) {
    // The list is read from preferences on every call, so ids stored by other code since the last
    // call are seen.
    val promptList = loadPromptList()
    if (promptList.any { it == section.remoteId }) {
        SnackbarUtil.showSnackbar(
            activity.rootView,
            activity,
            R.string.group_magazine_joined_message,
            R.string.view_button
        ) { view ->
            onPromptActionClicked(activity, section, view)
        }
        // remove drops only the first matching entry, so an id stored twice leaves one copy and
        // the snackbar shows again on the next call.
        promptList.remove(section.remoteId)
        savePromptList(promptList)
    }
}

/**
 * Rewrites the stored list even when the id was absent, leaving its contents unchanged.
 */
fun removePromptFor(remoteId: String) {
    val promptList: MutableList<String> = loadPromptList()
    promptList.remove(remoteId)
    savePromptList(promptList)
}

private fun onPromptActionClicked(activity: FlipboardActivity, section: Section, view: View) {
    SectionMagazineActions.openSectionMagazineView(activity, section)
    SectionMagazineActions.logMagazineViewEvent(section)
}

fun createTopicalBoard(
    activity: FlipboardActivity,
    magazineSection: Section, rootTopicId: String,
    magazineName: String?,
) {
    // Looks up the user's boards on IO, reuses the first board whose root topic id equals
    // rootTopicId, and otherwise creates one; either branch ends in associateBoard.
    FlipboardManager.instance.apiProvider.boardsObservable.subscribeOnIo()
        .flatMap { response: BoardsResponse ->
            val topicalBoard: TocSection? = response.results.firstOrNull { boardsEntry ->
                boardsEntry.rootTopic?.remoteid == rootTopicId
            }
            // With two boards on the same topic, firstOrNull picks the one listed first in the
            // response.
            if (topicalBoard != null) {
                associateBoard(
                    Section(topicalBoard),
                    magazineSection, rootTopicId
                )
            } else {
                // An empty results list makes first() throw, and that error reaches the doOnError
                // below, so it is logged as a failed board creation.
                FlipboardManager.instance.apiProvider.getApi()
                    .createBoardWithTopic(
                        magazineName,
                        rootTopicId, listOf(rootTopicId)
                    )
                    .map { boardsResponse -> Section(boardsResponse.results.first()) }
                    .observeOnMainThread()
                    .flatMap { boardSection ->
                        SyncService.post(
                            SectionSyncEvent(
                                FlipboardManager.instance.userStore(),
                                boardSection.remoteId
                            )
                        )
                        // Usage is logged with success 1 for the new board; the failure path below
                        // logs 0 with the same type and source.
                        SectionMagazineActions.submitMagazineUsage(
                            "topical_board",
                            1, "home_carousel",
                            boardSection.tocSection
                        )
                        // The favorite add is subscribed on its own, so its outcome neither delays
                        // nor fails the board chain.
                        FavoritesManager.addFavorite(boardSection, "board_creation")
                            .subscribe(ActionCallback())
                        associateBoard(
                            boardSection,
                            magazineSection, rootTopicId
                        )
                    }
                    .doOnError {
                        // doOnError only logs; the error keeps flowing to the subscriber, and
                        // doFinally below still opens magazine creation.
                        SectionMagazineActions.submitMagazineUsage(
                            "topical_board",
                            0, "home_carousel"
                        )
                    }
            }
        }
        .doFinally { startMagazineCreation(activity, magazineSection, rootTopicId) }
        .subscribe(ActionCallback())
}

private fun startMagazineCreation(
    activity: FlipboardActivity, magazineSection: Section,
    rootTopicId: String,
) {
    SectionMagazineActions.openMagazineCreation(
        activity, magazineSection,
        rootTopicId,
        "magazine_create"
    )
}

fun acceptInviteAndJoin(
    activity: FlipboardActivity,
    section: Section,
    inviteId: String,
    onSuccess: () -> Unit,
) {
    // Wrapping both calls ensures the caller's onSuccess runs after the store refresh and the
    // accepted dialog have been started.
    val onAccepted: (AcceptInviteResponse) -> Unit = {
        handleInviteAccepted(
            activity, inviteId,
            section
        )
        onSuccess()
    }
    // An id that InviteManager no longer knows ends the call with no dialog; handleInviteAccepted
    // removes accepted ids, so a repeat accept of the same id stops here.
    val invite = InviteManager.instance.find(inviteId) ?: return
    // When logged out, the accept request is sent only from the login callback, and only if login
    // succeeds.
    if (AccountUtil.isLoggedOut()) {
        showLoginRequired(
            activity,
            invite
        ) {
            acceptContributorInvite(activity, section, invite, onAccepted)
        }
    } else {
        acceptContributorInvite(
            activity, section, invite,
            onAccepted
        )
    }
}

/**
 * Unlike showAcceptInviteError, the message comes from the invite itself and there is no fallback
 * text.
 */
fun showInvalidInviteFailure(activity: FlipboardActivity, invalidInvite: Invite) {
    val dialog = ConfirmDialogFragment()
    dialog.setTitleRes(R.string.accept_invite_failed_title)
    dialog.setMessageText(invalidInvite.inviteFailureMessage)
    dialog.setPositiveRes(R.string.ok_button)
    dialog.show(activity.getSupportFragmentManager(), "invalid_invite_failure_display")
}

fun removeSelfAsContributor(activity: FlipboardActivity, section: Section, onRemoved: () -> Unit = {}) {
    // The user store is keyed by "auth/" ids, so "abc" becomes "auth/abc" and "auth/abc" stays as
    // it is.
    val magazineId =
        if (section.remoteId.startsWith("auth/")) section.remoteId else "auth/" + section.remoteId
    val magazine: Magazine? =
        FlipboardManager.instance.userStore().findMagazine(magazineId)
    // A missing magazine or magazine target ends the call silently, with no dialog.
    if (magazine == null) {
        return
    }
    val magazineTarget = magazine.magazineTarget
    if (magazineTarget == null) {
        return
    }
    val userId = FlipboardManager.instance.userStore().userId
    // The user counts as a contributor only if a commentary carries their user id; otherwise no
    // dialog is shown.
    val userAsContributor =
        section.commentaries?.firstOrNull { commentary -> commentary.userid == userId }
    if (userAsContributor != null) {
        val dialog = ConfirmDialogFragment()
        dialog.setTitleRes(R.string.remove_self_contributor_title)
        var warning = activity.getString(R.string.remove_self_from_contributors_alert_message_format)
        // The format string takes the section title; a null title is formatted as the text "null".
        warning = String.format(warning, section.title)
        dialog.setMessageText(warning)
        dialog.setPositiveRes(R.string.remove_button)
        dialog.setNegativeRes(R.string.cancel_button)
        dialog.setOnPositiveListener(object : DialogListener() {
            override fun onPositive(fragment: DialogFragment) {
                section.removeContributor(magazineTarget, userAsContributor,
                    object : UserStore.SectionCallback<Map<String, Any>> {
                        public override fun onSuccess(result: Map<String, Any>) {
                            // The store is refreshed before onRemoved runs, so the callback starts
                            // after the refresh has been requested.
                            FlipboardManager.instance.userStore().refresh()
                            onRemoved()
                            // A visible magazine has its feed updated in place; otherwise, if the
                            // activity is still active, activity.finish() is handed to
                            // FlipboardManager.runOnStop.
                            if (magazine.isMagazineVisible) FeedUpdater.updateSection(
                                section,
                                false,
                                false
                            )
                            else if (activity.isActive()) FlipboardManager.instance
                                .runOnStop { activity.finish() }
                        }

                        public override fun onError(errorMessage: String?) {
                            // The server's errorMessage is not shown; the user sees only the
                            // generic text, and only while the activity is active.
                            if (activity.isActive()) Toaster.showError(
                                activity,
                                activity.getString(R.string.generic_error_message)
                            )
                        }
                    })
            }
        })
        dialog.showIn(activity, "remove_self_from_contributors")
    }
}

/**
 * Offered from the accepted dialog's continue button; the favorite-add observable is passed to
 * loadSectionAndAct along with the invite source and usage fields.
 */
private fun showAddToHomeDialog(activity: FlipboardActivity, section: Section) {
    val dialog = ConfirmDialogFragment()
    dialog.setTitleRes(GroupMagazineR.string.add_to_home_title)
    dialog.setMessageRes(GroupMagazineR.string.add_to_home_message)
    dialog.setPositiveRes(GroupMagazineR.string.add_to_home_button)
    dialog.setNegativeRes(GroupMagazineR.string.not_now_button)
    dialog.setOnPositiveListener(object : DialogListener() {
        override fun onPositive(fragment: DialogFragment?) {
            SectionMagazineActions.loadSectionAndAct(
                FavoritesManager.addFavorite(section, "invite"),
                activity,
                "invite",
                section,
                UsageEvent.EventDataType.add_to_home,
                UsageEvent.MethodEventData.group_magazine_invite_accept,
                "invite",
                false
            )
        }
    })
    dialog.show(activity.getSupportFragmentManager(), "add_to_home")
}

private fun showAcceptInviteError(activity: FlipboardActivity, message: String? = null) {
    val dialog = ConfirmDialogFragment()
    dialog.setTitleRes(R.string.accept_invite_failed_title)
    // Both null and "" fall back to the default failure message, so callers can pass
    // displaymessage unchecked.
    if (message.isNullOrEmpty()) {
        dialog.setMessageRes(R.string.accept_invite_failed_message)
    } else {
        dialog.setMessageText(message)
    }
    dialog.setPositiveRes(R.string.ok_button)
    dialog.show(activity.getSupportFragmentManager(), "accept_invite")
}

private fun showEmailNotVerifiedError(
    activity: FlipboardActivity,
    acceptInviteResponse: AcceptInviteResponse,
) {
    val dialog = ConfirmDialogFragment()
    // Title and body both come from the server response rather than from string resources.
    dialog.setTitleText(acceptInviteResponse.displaymessage)
    dialog.setMessageText(acceptInviteResponse.emailVerifiedRequirementDisplayReason)
    dialog.setPositiveRes(GroupMagazineR.string.email_verified_button)
    dialog.setOnPositiveListener(object : DialogListener() {
        override fun onPositive(fragment: DialogFragment?) {
            super.onPositiveClicked(fragment)
            // The dialog closes only when the profile refresh calls back, not on the button press
            // itself.
            UserProfileService.refreshUserProfile { dialog.dismiss() }
        }
    })
    dialog.show(activity.getSupportFragmentManager(), "accept_invite")
}

private fun showProfileIncompleteError(
    activity: FlipboardActivity,
    acceptInviteResponse: AcceptInviteResponse,
) {
    val dialog = ConfirmDialogFragment()
    dialog.setTitleText(acceptInviteResponse.displaymessage)
    // Each validation message becomes one bullet line, for example two errors "Name missing" and
    // "Bio missing" give "• Name missing\n• Bio missing", in the map's iteration order.
    val bullet = acceptInviteResponse.getValidationErrors().values
        .joinToString("\n") { "\u2022 " + it }
    dialog.setMessageText(activity.getString(GroupMagazineR.string.profile_incomplete_message_format, bullet))
    dialog.setPositiveRes(R.string.update_profile_button)
    dialog.setNegativeRes(R.string.cancel_button)
    dialog.setOnPositiveListener(object : DialogListener() {
        override fun onPositive(fragment: DialogFragment?) {
            super.onPositiveClicked(fragment)
            dialog.startActivity(
                Intent(
                    dialog.context,
                    UpdateAccountActivity::class.java
                )
            )
        }
    })
    dialog.show(activity.getSupportFragmentManager(), "accept_invite")
}

private fun showLoginRequired(
    activity: FlipboardActivity,
    invite: Invite,
    success: (() -> Unit)?,
) {
    // A null invite title becomes an empty string, so the formatted message still builds.
    val magazineTitle = invite.title ?: ""
    val dialog = ActionDialog.createFromText(
        activity,
        activity.getString(GroupMagazineR.string.login_required_title),
        activity.getString(GroupMagazineR.string.login_required_message_format, magazineTitle),
        false
    )
    // The success lambda runs only when the login result reports success; a cancelled or failed
    // login does nothing further.
    dialog.setPrimaryActionRes(R.string.login_button) {
        AccountLoginActivity.startLogin(
            activity, "invite",
            null, false, false,
            false, false, false,
            10026
        ) { result ->
            if (result.isSuccessful()) {
                success?.invoke()
            }
        }
    }
    dialog.setSecondaryActionRes(R.string.cancel_button)
    dialog.show()
}

private fun acceptContributorInvite(
    activity: FlipboardActivity,
    section: Section,
    invite: Invite,
    success: (AcceptInviteResponse) -> Unit,
) {
    // The usage event is submitted before the request, so it is recorded whether or not the accept
    // succeeds.
    UsageEvent.create(
        UsageEvent.EventAction.accept_contributor_invite,
        UsageEvent.EventCategory.general
    )
        .set(UsageEvent.CommonEventData.section_id, section.remoteId)
        .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
        .submit()
    FlipboardManager.instance.apiProvider.getApi()
        .acceptContributorInvite(invite.magazineTarget, invite.inviteToken)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).doOnNext { acceptInviteResponse ->
            if (acceptInviteResponse.success) {
                success(acceptInviteResponse)
            } else {
                handleAcceptInviteError(activity, acceptInviteResponse)
            }
        }
        .doOnError {
            // Transport or parse errors carry no server text, so the dialog shows the default
            // failure message.
            showAcceptInviteError(activity)
        }
        .subscribe(ActionCallback())
}

private fun handleAcceptInviteError(
    activity: FlipboardActivity,
    acceptInviteResponse: AcceptInviteResponse,
) {
    val errorCode = acceptInviteResponse.errorcode
    // Only code 1118 is checked for requirement failures, with email verification tried before
    // profile completeness; every other code, and 1118 with neither flag, shows displaymessage.
    if (errorCode == 1118) {
        if (acceptInviteResponse.hasEmailVerifiedRequirementFailed()) {
            showEmailNotVerifiedError(activity, acceptInviteResponse)
        } else if (acceptInviteResponse.hasProfileCompletenessRequirementFailed()) {
            showProfileIncompleteError(activity, acceptInviteResponse)
        } else {
            showAcceptInviteError(activity, acceptInviteResponse.displaymessage)
        }
    } else {
        showAcceptInviteError(activity, acceptInviteResponse.displaymessage)
    }
}

private fun handleInviteAccepted(
    activity: FlipboardActivity, inviteId: String,
    section: Section,
) {
    // If the user is still logged out after acceptance, the user and store are reset and cleared
    // before the refresh below.
    if (!FlipboardManager.instance.isLoggedIn()) {
        FlipboardManager.instance.resetUser()
        FlipboardManager.instance.userStore().clear()
    }
    FlipboardManager.instance.userStore().refresh()
    // Removing the invite makes a later acceptInviteAndJoin with the same id return at its
    // InviteManager lookup.
    InviteManager.instance.remove(inviteId)
    FeedUpdater.updateSection(section, true, false)
    val dialog = ConfirmDialogFragment()
    dialog.setTitleRes(GroupMagazineR.string.invite_accepted_title)
    dialog.setMessageRes(GroupMagazineR.string.invite_accepted_message)
    dialog.setPositiveRes(GroupMagazineR.string.invite_accepted_continue_button)
    dialog.setOnPositiveListener(object : DialogListener() {
        override fun onPositive(fragment: DialogFragment) {
            // The accepted dialog's continue button chains straight into the add-to-home prompt.
            showAddToHomeDialog(activity, section)
        }
    })
    dialog.show(activity.getSupportFragmentManager(), "invite_accepted_cta")
}

private fun associateBoard(
    boardSection: Section, magazineSection: Section,
    topicId: String,
): Observable<Int> {
    // Sends the board's current toc version together with the magazine id to link them, maps the
    // outcome to 1 or 0, and never emits an error.
    return FlipboardManager.instance.apiProvider.getApi()
        .updateBoardMagazines(
            boardSection.boardId,
            listOf(magazineSection.remoteId),
            boardSection.tocSection.version
        )
        .subscribeOnIo()
        .map { 1 }
        .onErrorReturn { 0 }
        .doOnNext { success ->
            val event: UsageEvent = UsageEvent.create(
                UsageEvent.EventAction.associate_board,
                UsageEvent.EventCategory.magazine
            )
            // The event type reflects the magazine's privacy, not the board's.
            event.set(
                UsageEvent.CommonEventData.type,
                if (magazineSection.isPrivate()) UsageEvent.EventDataType.private_mag else UsageEvent.EventDataType.public_mag
            )
            event.set(UsageEvent.CommonEventData.magazine_id, magazineSection.remoteId)
            event.set(UsageEvent.CommonEventData.target_id, topicId)
            event.set(UsageEvent.CommonEventData.section_id, boardSection.remoteId)
            event.set(UsageEvent.CommonEventData.success, success)
            event.submit()
        }
}

private fun loadPromptList(): MutableList<String> {
    // A missing or blank preference yields a new empty list; anything else is parsed as a JSON
    // array of strings.
    val globalSharedPrefs = getGlobalSharedPrefs().getStringOrNull("group_magazine_prompt_list")
    return if (globalSharedPrefs.isNullOrBlank()) {
        ArrayList<String>()
    } else JsonMapper.fromJson(
        globalSharedPrefs,
        TypeDescriptor<MutableList<String>>()
    )
}

private fun savePromptList(promptList: List<String>) {
    // apply() stores the value asynchronously, so a read right after still sees it through the
    // same preferences object.
    val json: String? = JsonMapper.toJson(promptList)
    FlipboardManager.instance.prefs.edit()
        .putString("group_magazine_prompt_list", json).apply()
}

/** Contributor invites to a magazine, sent by its owner (or a contributor it lets invite). */
object GroupMagazineInvites {

    /**
     * Asks whether to invite contributors to the magazine of [section] ([sectionKey], its "auth/"
     * key). On yes the server makes an invite, and its link goes to the share sheet; [onInvited]
     * runs once the invite exists. A failed request shows an error.
     */
    fun showInviteDialog(activity: FlipboardActivity, section: Section, sectionKey: String, onInvited: () -> Unit) {
        // The target comes from the section's metadata first, then from the user's magazine found
        // by sectionKey; if both are absent no dialog is shown.
        val target = section.meta.magazineTarget
            ?: FlipboardManager.instance.user.findMagazine(sectionKey)?.magazineTarget ?: return
        val dialog = ConfirmDialogFragment()
        dialog.setTitleRes(GroupMagazineR.string.invite_contributors_title)
        dialog.setMessageText(activity.getString(GroupMagazineR.string.invite_contributors_message_format, section.title ?: ""))
        dialog.setPositiveRes(GroupMagazineR.string.invite_contributors_button)
        dialog.setNegativeRes(R.string.cancel_button)
        dialog.setOnPositiveListener(object : DialogListener() {
            override fun onPositive(fragment: DialogFragment) {
                sendInvite(activity, section, target, onInvited)
            }
        })
        dialog.show(activity.supportFragmentManager, "invite_contributors")
    }

    /**
     * Requests an invite for target on IO and handles the reply on the main thread: a link opens a
     * share chooser, anything else shows an error.
     */
    private fun sendInvite(activity: FlipboardActivity, section: Section, target: String, onInvited: () -> Unit) {
        FlipboardManager.instance.apiProvider.getApi()
            .createContributorInvite(target)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext { response ->
                val link = response.result
                // Both the success flag and a non-null link are required; a success without a link
                // is treated as a failure.
                if (response.success && link != null) {
                    // The share intent carries the section title as subject and the invite link as
                    // body text, through a chooser with no title.
                    activity.startActivity(
                        Intent.createChooser(
                            Intent(Intent.ACTION_SEND).setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, section.title)
                                .putExtra(Intent.EXTRA_TEXT, link),
                            null
                        )
                    )
                    // onInvited runs only after the chooser is started, never on a failed or
                    // refused request.
                    onInvited()
                } else if (activity.isActive()) {
                    // The server's displaymessage is preferred, with the generic message as
                    // fallback, and nothing is shown once the activity is no longer active.
                    Toaster.showError(activity, response.displaymessage ?: activity.getString(R.string.generic_error_message))
                }
            }
            .doOnError {
                if (activity.isActive()) Toaster.showError(activity, activity.getString(R.string.generic_error_message))
            }
            .subscribe(ActionCallback())
    }
}
