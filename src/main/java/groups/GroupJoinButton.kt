/*
 * Renders a join/joined toggle for a group section and sends taps to sign-in, a join bottom sheet,
 * or a leave confirmation. Label and background come only from updateButton. It is fed by the
 * section's isMember flag at construction, by MembershipChanged events on the section event bus
 * while the view is attached, by the user's magazines after a login, and by a successful leave
 * request. Joining itself is finished in GroupJoinPrompts, which posts MembershipChanged so this
 * button repaints. Leave dialog displays, taps and results are logged as usage events carrying the
 * caller's navFrom.
 */
package groups

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ext.StringFormatter
import app.ext.observeOnMainThread
import app.feed.SignInResult
import app.feed.bindToActivity
import app.feed.bindToView
import app.rx.ActionCallback
import io.reactivex.rxjava3.schedulers.Schedulers
import android.widget.Toast
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import flipboard.activities.AccountLoginActivity
import flipboard.activities.FlipboardActivity
import flipboard.service.AnonymousUserState
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SyncService
import flipboard.toolbox.usage.UsageEvent
import res.DrawableRes
import res.LayoutRes
import res.StringRes

class GroupJoinButton(private val activity: FlipboardActivity, section: Section, private val navFrom: String) {
    /**
     * Inflated with no parent, so the caller must add joinButton to a layout itself; the cast
     * requires the layout's root to be a TextView.
     */
    val joinButton: TextView = LayoutInflater.from(activity).inflate(LayoutRes.groupJoinButton, null) as TextView

    init {
        // Paints the starting state right away, so the button is correct even if no membership
        // event ever arrives.
        updateButton(section.meta.isMember)
        joinButton.setOnClickListener { onButtonClicked(section, it) }
        joinButton.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // A new subscription is made on each attach. Events for other sections or of other
                // kinds are dropped, and the state is re-read from section.meta rather than taken
                // from the event.
                Section.sectionEventsBus.events().bindToView(joinButton).observeOnMainThread()
                    .filter { it is Section.SectionEvent.MembershipChanged && it.section().isSameAs(section) }
                    .doOnNext { updateButton(section.meta.isMember) }
                    .subscribe(ActionCallback())
            }

            // Nothing is released here; the subscription's lifetime rests with bindToView.
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    private fun onButtonClicked(section: Section, view: View) {
        // When the user is not signed in, the tap goes through login and the label is then set from
        // the magazines list; otherwise it toggles on the local isMember flag.
        if (!SignInResult.isSignedIn()) {
            // finishOnSuccess is false so the current screen stays open and the callback below can
            // still update this button.
            AccountLoginActivity.startLogin(activity, "group", finishOnSuccess = false, requestCode = 1337) { loginResult ->
                if (loginResult.isLoggedIn) {
                    // Membership is derived from the user's magazines: the button shows joined
                    // when any magazine's magazineTarget equals the section's magazineTarget, or
                    // its joinTarget when magazineTarget is null. For example, with magazineTarget
                    // null and joinTarget "g1", a magazine targeting "g1" gives joined.
                    // section.meta.isMember is not written on this path.
                    FlipboardManager.instance.flapClient.api.getMagazines(FlipboardManager.instance.user.uid).map { it.magazines }.observeOnMainThread().doOnNext { magazines ->
                        val target = section.meta.magazineTarget ?: section.meta.joinTarget
                        updateButton(magazines.any { it.magazineTarget == target })
                    }.subscribe(ActionCallback())
                }
            }
        } else {
            // A member must confirm before leaving, while a non-member goes straight to the join
            // sheet.
            if (section.meta.isMember) showLeaveDialog(section) else showJoinSheet(section)
        }
    }

    private fun showJoinSheet(section: Section) {
        // Uses the shared sheet, which performs the join and posts MembershipChanged; the attach
        // listener in init turns that event into a repaint.
        GroupJoinPrompts.showJoinSheet(activity, section, navFrom)
    }

    private fun showLeaveDialog(section: Section) {
        // The message is filled with the section title through StringFormatter, not through
        // getString's format arguments.
        val message = StringFormatter.format(activity.resources.getString(StringRes.leaveMessage), section.title)
        val confirmDialog = ConfirmDialogFragment().apply {
            setTitle(StringRes.leaveTitle)
            setMessage(message)
            setPositiveButton(StringRes.leave)
            setNegativeButton(StringRes.cancel)
            setListener(object : DialogActionListener() {
                override fun onPositive(dialog: DialogFragment) {
                    // The confirm tap is logged before the network call, so it is recorded even if
                    // the request fails.
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.method, "tap_leave")
                        set(UsageEvent.CommonEventData.type, "leave_group_dialog")
                        set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        set(UsageEvent.CommonEventData.nav_from, navFrom)
                    }.submit()

                    // 1 once the leave request has gone through, logged when the request ends
                    var success = 0
                    // Runs the request on the io scheduler, ties it to the activity, and handles
                    // results on the main thread because the callbacks touch views.
                    FlipboardManager.instance.flapClient.api.leaveCommunity(section.meta.joinTarget).subscribeOn(Schedulers.io())
                            .bindToActivity(this@GroupJoinButton.activity).observeOnMainThread()
                            .doOnNext {
                                success = 1
                                // The flag is changed directly and no MembershipChanged event is
                                // posted, so the repaint here comes only from the direct
                                // updateButton call.
                                section.meta.isMember = false
                                updateButton(false)
                                SyncService.post(AnonymousUserState(FlipboardManager.instance.user))
                            }.doOnError {
                                // On failure the flag and the button stay as they were, and
                                // success stays 0.
                                Toast.makeText(this@GroupJoinButton.activity, this@GroupJoinButton.activity.resources.getString(StringRes.errorMessage), Toast.LENGTH_SHORT).show()
                            }.doFinally {
                                // doFinally runs once the stream ends, whether by completion,
                                // error or disposal, so one leave_group event is logged per
                                // request with success 1 or 0.
                                logLeaveEvent(section, success)
                            }.subscribe(ActionCallback())
                }

                override fun onNegative(dialog: DialogFragment?) {
                    UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
                        set(UsageEvent.CommonEventData.method, "tap_cancel")
                        set(UsageEvent.CommonEventData.type, "leave_group_dialog")
                        set(UsageEvent.CommonEventData.section_id, section.sectionId)
                        set(UsageEvent.CommonEventData.nav_from, navFrom)
                    }.submit()
                }
            })
        }
        // The dialog's display is logged after show is called, apart from any later tap.
        confirmDialog.show(activity, "leave_community_group")
        UsageEvent.create(UsageEvent.EventAction.display, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.type, "leave_group_dialog")
            set(UsageEvent.CommonEventData.section_id, section.sectionId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
    }

    /**
     * success arrives as 1 or 0 from the leave flow and is sent together with the section's feed
     * type.
     */
    private fun logLeaveEvent(section: Section, success: Int) {
        UsageEvent.create(UsageEvent.EventAction.leave_group, UsageEvent.EventCategory.social).apply {
            set(UsageEvent.CommonEventData.type, section.feedType)
            set(UsageEvent.CommonEventData.section_id, section.sectionId)
            set(UsageEvent.CommonEventData.success, success)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
        }.submit()
    }

    private fun updateButton(isMember: Boolean) {
        // The only place the button's look changes; each membership path works out its own Boolean
        // before calling here.
        joinButton.setBackgroundResource(if (isMember) DrawableRes.joinedBackground else DrawableRes.joinBackground)
        val textRes = if (isMember) StringRes.joinedLabel else StringRes.joinLabel
        joinButton.text = activity.resources.getString(textRes)
    }
}
