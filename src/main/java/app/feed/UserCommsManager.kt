/*
 * Shows user communication items (dialogs, tooltips, slide-up sheets, full-screen education
 * screens, snackbars and toasts) taken from a local cache or the network, and records enter and
 * exit usage events for them. Each public show method goes through loadAndShow, which resolves the
 * item with getCachedOrFetch on the main thread and passes it to showItem. showItem picks the UI
 * from the item's type and display style and wires user clicks to performAction and dismissals to
 * trackExit. handledIds gates the sequenced tips: markHandled or a SEQUENCE action adds an id, and
 * the gated show methods run only while their id is present, removing it before showing.
 * Full-screen items leave a completion callback that acceptUserComm runs or dismissUserComm drops.
 */
package app.feed

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.ext.StringFormatter
import app.ext.addElement
import app.ext.getColorCompat
import app.ext.observeOnIo
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.res.R
import app.rx.ActionCallback
import app.rx.EventBus
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import flipboard.activities.EduFullScreenActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.ActionDialog
import flipboard.gui.AnchoredTooltip
import flipboard.gui.board.HomeCarouselActivity
import flipboard.gui.board.SectionMagazineActions
import flipboard.io.FavoritesManager
import flipboard.model.FeedSectionLink
import flipboard.model.UserCommsAction
import flipboard.model.UserCommsActionType
import flipboard.model.UserCommsDisplayType
import flipboard.model.UserCommsItem
import flipboard.model.UserCommsType
import flipboard.service.ConfigRepository
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * A Kotlin object is a single instance for the whole process, so the cache, handled ids, callbacks
 * and current section outlive any one activity.
 */
object UserCommsManager {

    /**
     * Set only when the check-it-out comm loads; the two topic-added tips format their titles from
     * it and return early while its remote id is null or blank.
     */
    private var currentSection: Section? = null

    /**
     * Emits an id each time markHandled adds it to handledIds, so listeners learn when a sequenced
     * comm becomes eligible.
     */
    val pendingIds = EventBus<String>()

    /**
     * Keyed by user comm id; holds the onCompletion callback of a full-screen item until the
     * full-screen screen reports accept or dismiss.
     */
    private val completionCallbacks: MutableMap<String, (FlipboardActivity, String?) -> Unit> = mutableMapOf()

    /**
     * Filled from the edus list, the registry, and each single-item fetch; a later write for the
     * same id replaces the earlier item.
     */
    private val itemCache: MutableMap<String, UserCommsItem> = ConcurrentHashMap()
    /**
     * A plain set; markHandled and removeHandledId change it under the object's lock, while the
     * tip methods read it directly.
     */
    private val handledIds = mutableSetOf<String>()

    /**
     * Remove the given id from the handled cache.
     */
    @Synchronized
    private fun removeHandledId(id: String) {
        handledIds.remove(id)
    }

    /**
     * Returns null for a null or empty format, otherwise substitutes the single argument, e.g.
     * "Add %s to Home" with "Tech" gives "Add Tech to Home".
     */
    private fun formatText(format: String?, arg: String?): String? = if (format.isNullOrEmpty()) null else String.format(format, arg)

    /**
     * Records an enter event with the item's type, its display style only when set, and its id
     * stored as item_type.
     */
    private fun trackEnter(item: UserCommsItem) {
        val enterUsageEvent = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.user_comm)
        enterUsageEvent[UsageEvent.CommonEventData.type] = item.type.toString()
        if (item.displayStyleType != null) {
            enterUsageEvent[UsageEvent.CommonEventData.display_style] = item.displayStyleType.toString()
        }
        enterUsageEvent[UsageEvent.CommonEventData.item_type] = item.id
        enterUsageEvent.submit()
    }

    /**
     * Builds the matching exit event; target_id is set to accept only when accepted is true, and
     * page_num only when given.
     */
    private fun trackExit(
        item: UserCommsItem,
        accepted: Boolean,
        pageNum: Int? = null,
        onUsage: ((UsageEvent, Boolean) -> UsageEvent?)? = null
    ) {
        var exitUsageEvent = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.user_comm)
        exitUsageEvent[UsageEvent.CommonEventData.type] = item.type.toString()
        if (item.displayStyleType != null) {
            exitUsageEvent[UsageEvent.CommonEventData.display_style] = item.displayStyleType.toString()
        }
        exitUsageEvent[UsageEvent.CommonEventData.item_type] = item.id
        if (accepted) {
            exitUsageEvent[UsageEvent.CommonEventData.target_id] = UsageEvent.CommonEventData.accept
        }
        if (pageNum != null) {
            exitUsageEvent[UsageEvent.CommonEventData.page_num] = pageNum
        }
        // onUsage may edit or replace the event; a null return keeps the event built above.
        exitUsageEvent = onUsage?.invoke(exitUsageEvent, accepted) ?: exitUsageEvent
        exitUsageEvent.submit()
    }

    /**
     * Perform the given UserCommsAction tied to a UserComm element.
     */
    private fun performAction(
        activity: Activity,
        action: UserCommsAction?,
        actionValue: String? = null,
        pageNum: Int? = null,
        onAction: ((String?, Int?) -> Unit)? = null
    ) {

        // A null action or any type other than URL and SEQUENCE does nothing here, but onAction
        // below still runs.
        when (action?.type) {
            UserCommsActionType.URL -> {
                actionValue?.let {
                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(it)
                    // Opens the value in a viewer with navFrom=snackbar appended to its query,
                    // whatever UI the action came from; a null actionValue opens nothing.
                    browserIntent.data = uri.buildUpon().appendQueryParameter("navFrom", "snackbar").build()
                    activity.startActivity(browserIntent)
                }
            }
            // The action's value names the next comm in the sequence, which is marked handled and
            // emitted on pendingIds.
            UserCommsActionType.SEQUENCE -> action.value?.let { markHandled(it) }
            else -> {
            }
        }
        // Receives the action's own value rather than actionValue, together with the page number
        // the caller passed.
        onAction?.invoke(action?.value, pageNum)
    }

    /**
     * Display the given UserComm element to the user, according to it's UserCommsType and UserCommsDisplayType and attach the given callbacks
     * to any user interaction.
     */
    private fun showItem(
        item: UserCommsItem,
        activity: Activity,
        anchorView: View? = null,
        actionValue: String? = item.acceptButtonAction?.value,
        title: String? = item.title,
        message: CharSequence? = item.description,
        onAction: ((String?, Int?) -> Unit)? = null,
        onShown: (() -> Unit)? = null,
        onCompletion: ((FlipboardActivity, String?) -> Unit)? = null,
        onUsage: ((UsageEvent, Boolean) -> UsageEvent?)? = null
    ) {
        // Remove item from the handled ids before acting on it
        removeHandledId(item.id)
        // Captured by the click and dismiss listeners below; a click sets it before the dismiss
        // listener reads it, so the exit event reports acceptance.
        var accepted = false
        when (item.type) {
            // A dialog needs a title; a null title reports an error and nothing is shown or
            // tracked.
            UserCommsType.DIALOG -> title?.let {
                // The positive button passes the dialog's button id,
                // DialogInterface.BUTTON_POSITIVE which is -1, as the page number; the dialog
                // dismisses after the click listener, so trackExit sees accepted as true.
                val dialog = MaterialAlertDialogBuilder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(item.acceptButtonTitle) { _, which ->
                        performAction(activity, item.acceptButtonAction, actionValue, which, onAction)
                        accepted = true
                    }
                    .setNegativeButton(item.closeButtonTitle, null)
                    .setOnDismissListener { trackExit(item, accepted, onUsage = onUsage) }
                    .show()
                onShown?.invoke()
                trackEnter(item)

                // By default, the message of an AlertDialog isn't clickable. In order for the links of the html string to work, we need to use a LinkMovementMethod.
                val messageText = dialog.findViewById<View>(android.R.id.message)
                if (messageText is TextView) {
                    messageText.movementMethod = LinkMovementMethod.getInstance()
                }

            } ?: LocationErrorReporter.report(IllegalStateException("Tried to show a dialog without a title: ${item.id}"))

            UserCommsType.EDU -> {
                when (item.displayStyleType) {
                    UserCommsDisplayType.SLIDE_UP_SHEET -> {
                        // A null title becomes empty. The close button gets text only when
                        // closeButtonTitle is non-empty, and the accept button only when
                        // acceptButtonTitle is non-empty and an accept action exists.
                        val actionDialog = ActionDialog.createFromText(activity = activity, title = title.orEmpty(), description = message)
                            .setOnDismissListener {
                                trackExit(item, accepted, onUsage = onUsage)
                            }

                        // Set up secondary action (close)
                        (item.closeButtonTitle?.takeIf { it.isNotEmpty() }?.let {
                            actionDialog.setSecondaryActionText(it)
                        } ?: actionDialog)

                            // Set up primary action (accept)
                            .apply {
                                item.acceptButtonTitle?.takeIf { it.isNotEmpty() }?.let { acceptTitle ->
                                    item.acceptButtonAction?.let {
                                        if (!accepted) {
                                            setPrimaryActionText(acceptTitle) {
                                                // The sheet passes -1 as the page number to
                                                // onAction.
                                                performAction(activity, item.acceptButtonAction, actionValue, -1, onAction)
                                                accepted = true
                                            }
                                        } else null
                                    }
                                }
                            }
                            .show()
                        onShown?.invoke()
                        trackEnter(item)
                    }
                    UserCommsDisplayType.FULL_SCREEN -> {
                        onCompletion?.let {
                            // completionCallbacks is written only here and taken by this id in
                            // acceptUserComm, or dropped in dismissUserComm.
                            completionCallbacks[item.id] = it
                        }

                        // Only the first page is handed to the full-screen screen, with an empty
                        // accept title when none is set.
                        val page = item.pages?.firstOrNull()
                        // The code comes from the registry for this id and goes along to the
                        // full-screen screen.
                        val code: Int = UserCommsRegistry.getUserCommCode(item.id)
                        EduFullScreenActivity.start(activity, item.id, page, code, item.acceptButtonTitle ?: "")
                        onShown?.invoke()
                        trackEnter(item)
                    }
                    else -> LocationErrorReporter.report(IllegalStateException("Given display style not supported: ${item.displayStyleType}"))
                }
            }

            UserCommsType.TOOLTIP -> if (anchorView != null && title != null) {
                var tooltip: AnchoredTooltip
                // With an accept action the accept title is used (possibly null); without one the
                // close title, or empty when that is null.
                var actionText: CharSequence? = if (item.acceptButtonAction != null) item.acceptButtonTitle else item.closeButtonTitle ?: ""
                // The tooltip click always records exit as not accepted, then runs the accept
                // action with no value and no page number.
                val onClick = {
                    trackExit(item, false, onUsage = onUsage)
                    performAction(activity, item.acceptButtonAction, null, null, onAction)
                }
                tooltip = AnchoredTooltip(
                    activity = activity,
                    anchorView = anchorView,
                    orientation = item.orientation,
                    arrowColor = getColorCompat(activity, android.R.color.transparent),
                    text = title,
                    actionText = actionText,
                    showTouchMask = item.displayStyleType == UserCommsDisplayType.HINT || accepted,
                    onClick = onClick
                )
                // Touches outside the tooltip may dismiss it, so it does not block the screen
                // beneath.
                tooltip.isOutsideTouchable = true
                tooltip.show(true)
                // Display waits until the manager is ready, so onShown and the enter event fire
                // later than this call.
                FlipboardManager.instance.onReady {
                    tooltip.display()
                    // An anchor that left the screen meanwhile shows nothing, and nothing is recorded as shown.
                    if (tooltip.isShowing) {
                        onShown?.invoke()
                        trackEnter(item)
                    }
                }
            } else {
                LocationErrorReporter.report(IllegalStateException("Tried to show a tooltip without an anchor view or a title: ${item.id}"))
            }

            UserCommsType.DIRECT_RESPONSE -> when (item.displayStyleType) {
                UserCommsDisplayType.TOAST -> {
                    // A toast records only an enter event; no exit event is sent for it.
                    Toast.makeText(activity, title, Toast.LENGTH_LONG).show()
                    trackEnter(item)
                }
                UserCommsDisplayType.SNACKBAR -> if (!title.isNullOrEmpty() &&
                    !accepted &&
                    anchorView != null
                ) {
                    // The snackbar's duration comes from the item itself, and its action button
                    // passes -3 as the page number.
                    Snackbar.make(anchorView, title, item.duration)
                        .setAction(item.acceptButtonTitle) {
                            performAction(activity, item.acceptButtonAction, actionValue, -3, onAction)
                            accepted = true
                        }
                        .addCallback(object : Snackbar.Callback() {
                            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                super.onDismissed(transientBottomBar, event)
                                // Runs however the snackbar goes away, timeout or swipe included,
                                // reporting accepted only if its action was tapped.
                                trackExit(item, accepted, onUsage = onUsage)
                            }
                        })
                        .show()
                    onShown?.invoke()
                    trackEnter(item)
                } else {
                    LocationErrorReporter.report(IllegalStateException("Tried to show a snackbar without an anchor view or a title: ${item.id}"))
                }
                else -> LocationErrorReporter.report(IllegalStateException("Given display style ${item.displayStyleType} not supported for ${item.id}"))
            }
            // An item with no type reports an error and shows nothing.
            null -> LocationErrorReporter.report(IllegalStateException("Tried to show a user comm without a type: ${item.id}"))
        }
    }

    /**
     * The home carousel shows [section] now. The tips about the current section keep referring to the
     * topic just added (set when its check-it-out comm loads), whatever page is in view.
     */
    @Suppress("UNUSED_PARAMETER")
    fun updateSection(activity: FlipboardActivity, section: Section?) {
    }

    /**
     * Cleanup and record exit analytics when a UserComm dialog is dismissed without an action from the user.
     */
    @Synchronized
    fun dismissUserComm(userCommId: String) {
        // Items missing from the cache skip the exit event, but any stored completion callback is
        // still dropped.
        itemCache[userCommId]?.let {
            trackExit(it, false)
        }
        completionCallbacks.remove(userCommId)
    }

    /**
     * Cleanup and record exit analytics when a UserComm dialog is accepted by the user.
     */
    @Synchronized
    fun acceptUserComm(userCommId: String, callingActivity: FlipboardActivity, value: String?) {
        // The exit event is sent before the completion callback runs.
        itemCache[userCommId]?.let {
            trackExit(it, true)
        }
        // Removing and invoking in one step means a second accept for the same id finds no
        // callback and only tracks exit again.
        completionCallbacks.remove(userCommId)?.invoke(callingActivity, value)
    }

    /**
     * Mark an id as having been handled. Supports the sequencing of user comms through their `sequence` action.
     */
    @Synchronized
    fun markHandled(id: String?) {
        // A null id is ignored, and an id already present is neither added nor emitted again until
        // it is removed.
        id?.let {
            if (!handledIds.contains(it)) {
                addElement(handledIds, it)
                pendingIds.emit(it)
            }
        }
    }

    /**
     * Fetch and cache all UserComm items, stored in a map by a unique id.
     */
    fun fetchUserComms() {
        // A config flag disables the bulk fetch; otherwise every returned item is cached by its id
        // and errors go to ActionCallback.
        if (!ConfigRepository.getConfig().disableUserCommsApi) {
            observeOnIo(FlipboardManager.instance.flapClient.client.edus.subscribeOnIo())
                .doOnNext { edusResponse ->
                    edusResponse.results.forEach {
                        itemCache[it.id] = it
                    }
                }
                .subscribe(ActionCallback())
        }
    }

    /**
     * Fetch and show the add-to-home UserComm for the given section.
     */
    fun showAddToHome(activity: FlipboardActivity, followedTopicSection: Section, navFrom: String) {
        // Sections without a remote id, or already on Home, get no prompt.
        followedTopicSection.remoteId.takeUnless { FavoritesManager.containsSection(followedTopicSection) }?.let { sectionId ->
            loadAndShow("add_magazine_to_home") {
                // The section title, or its remote id when the title is null, fills both the title
                // and the message formats.
                showItem(
                    it,
                    activity,
                    title = formatText(it.title, followedTopicSection.title ?: sectionId),
                    message = formatText(it.description, followedTopicSection.title ?: sectionId),
                    onAction = { _: String?, _: Int? ->
                        val favorite = FavoritesManager.addFavorite(followedTopicSection, navFrom)
                        SectionMagazineActions.loadSectionAndAct(
                            favorite,
                            activity,
                            navFrom,
                            followedTopicSection,
                            UsageEvent.EventDataType.add_to_home,
                            UsageEvent.MethodEventData.personalize,
                            navFrom
                        )
                        if (followedTopicSection.isFollowing) {
                            // After adding to Home, a followed section leads to the check-it-out
                            // comm; otherwise a follow-button entry only unlocks the follow tab
                            // tip.
                            showTopicAddedCheckItOut(activity, followedTopicSection, navFrom)
                        } else if (navFrom == "follow_button") {
                            markHandled("follow_tab_tip_id")
                        }
                    }
                )
            }
        }
    }

    /**
     * Fetch and show a UserComm with the given parameters.
     */
    fun showLikeFeedbackSnackbar(activity: FlipboardActivity, anchorView: View, authorSectionLink: FeedSectionLink) {
        // The accept action's value, formatted with the author's remote id, becomes the snackbar's
        // action value, and the title is formatted with the author's title.
        loadAndShow("like_feedback_snackbar") { userComm ->
            val actionText: String? = (userComm.acceptButtonAction?.value?.let { formatText(it, authorSectionLink.remoteid) })
            val title: String? = formatText(userComm.title, authorSectionLink.title)
            // Either one blank or null means the snackbar is not shown at all.
            if (!actionText.isNullOrBlank() && !title.isNullOrBlank()) {
                showItem(
                    userComm,
                    activity,
                    anchorView,
                    actionValue = actionText,
                    title = title,
                    onAction = { _: String?, _: Int? ->
                        showSnackbar(anchorView, StringFormatter.format(activity.getString(R.string.like_feedback_confirmation), authorSectionLink.title), -1)
                    }
                )
            }
        }
    }

    /**
     * Fetch and show a UserComm showing how to access making personalization changes.
     */
    fun showPersonalizeTip(activity: FlipboardActivity, sectionActionButton: View) {
        // Runs only after personalize_for_you was marked handled and while the preference does not
        // yet record it as dismissed.
        if (!handledIds.contains("personalize_for_you") || DismissedPrefs.isDismissed("personalize_for_you")) {
            return
        }
        // Taken at once, so a second call before this tip is up shows no second one.
        removeHandledId("personalize_for_you")

        // onShown stores the dismissed preference, so this tip appears at most once; accepting it
        // unlocks the follow tab tip.
        loadAndShow("personalize_for_you") { userComm ->
            showItem(
                userComm,
                activity,
                sectionActionButton,
                onAction = { _: String?, _: Int? -> markHandled("follow_tab_tip_id") },
                onShown = { DismissedPrefs.setDismissed("personalize_for_you", true) }
            )
        }
    }

    /**
     * Fetch and show a UserComm directing the user to the Personalize experience.
     */
    fun showTopicAddedPersonalizeTip(activity: FlipboardActivity, personalizeButtonView: View, section: Section) {
        // Needs a current section with a non-blank remote id that is the same as the given
        // section, and the tip id already marked handled.
        val currentSectionId = this.currentSection?.remoteId
        if (currentSectionId.isNullOrBlank() || this.currentSection?.isSameAs(section) != true || !handledIds.contains("topic_added_personalize_tip")) {
            return
        }
        removeHandledId("topic_added_personalize_tip")

        // The title is formatted with the current section's title, or its remote id, or empty when
        // no section is set.
        loadAndShow("topic_added_personalize_tip") { userComm ->
            showItem(
                userComm,
                activity,
                personalizeButtonView,
                title = formatText(userComm.title, this.currentSection?.let { it.title ?: it.remoteId } ?: ""),
            )
        }
    }

    /**
     * Fetch and show a UserComm encouraging the user to view their new screen.
     */
    fun showTopicAddedCheckItOut(activity: FlipboardActivity, followedTopicSection: Section, navFrom: String) {
        // Once this comm has been shown, the preference written in onShown stops it for good.
        if (DismissedPrefs.isDismissed("topic_added_to_home_check_it_out")) {
            return
        }

        // The followed section becomes the current section when the comm loads, before it is
        // shown, so the later topic-added tips can use it.
        loadAndShow("topic_added_to_home_check_it_out") { userComm ->
            currentSection = followedTopicSection
            // Anchored to the activity's root view; accepting opens the home carousel at the
            // followed section.
            showItem(
                userComm,
                activity,
                activity.rootView,
                onAction = { _: String?, _: Int? ->
                    activity.startActivity(HomeCarouselActivity.buildIntent(activity, navFrom, HomeCarouselActivity.CarouselTarget.SectionTarget(followedTopicSection.sectionId)))
                },
                onShown = { DismissedPrefs.setDismissed("topic_added_to_home_check_it_out", true) }
            )
        }
    }

    /**
     * Fetch and show a UserComm instructing the user to where they can find their followed topic content.
     */
    fun showTopicAddedToHomeTip(activity: FlipboardActivity, sectionView: View) {
        // Needs a current section with a non-blank remote id and the tip id marked handled; unlike
        // the personalize tip, the section is not compared with any other.
        var currentSectionId = currentSection?.remoteId
        if (currentSectionId.isNullOrBlank() || !handledIds.contains("topic_added_to_home_tip")) {
            return
        }
        removeHandledId("topic_added_to_home_tip")

        // The title is formatted from the current section as it is when the comm loads, not as it
        // was when this method was called.
        loadAndShow("topic_added_to_home_tip") { userComm ->
            showItem(
                userComm,
                activity,
                sectionView,
                title = formatText(userComm.title, currentSection?.let { it.title ?: it.remoteId } ?: ""),
            )
        }

    }

    /**
     * Fetch and show a UserComm warning the user about a topic containing harmful content.
     */
    @SuppressLint("StringFormatInvalid")
    fun showToxicWarningDialog(activity: FlipboardActivity, onAction: ((String?, Int?) -> Unit)?) {
        // The message is built from a string resource holding the community guidelines URL as
        // HTML, and the dialog's link handling makes those links clickable.
        loadAndShow("toxic_warning_dialog") {
            // onUsage sets target_id to accept or to null, so every exit event carries the field
            // whichever way the dialog closed.
            showItem(
                item = it,
                activity = activity,
                message = Html.fromHtml(activity.getString(R.string.toxic_warning_message, ConfigRepository.getConfig().communityGuidelinesURLString)),
                onAction = onAction,
                onUsage = { usageEvent, accepted ->
                    usageEvent[UsageEvent.CommonEventData.target_id] = if (accepted) UsageEvent.CommonEventData.accept else null
                    usageEvent
                }
            )
        }
    }

    /**
     * Fetch and show a UserComm with the given id.
     */
    fun showUserComm(
        activity: Activity,
        userCommId: String,
        view: View? = null,
        onAction: ((String?, Int?) -> Unit)? = null,
        onCompletion: ((FlipboardActivity, String?) -> Unit)? = null,
        onError: ((Throwable?) -> Unit)? = null,
        onShown: (() -> Unit)? = null
    ) {
        // Errors from loading reach onError; onShown and onCompletion are passed straight through
        // to showItem.
        loadAndShow(userCommId, onError) {
            showItem(it, activity, view, onAction = onAction, onShown = onShown, onCompletion = onCompletion)
        }
    }

    /**
     * A convenience function used to populate the [itemCache] with UserComms stored in the Flipboard Registry.
     */
    fun loadItemCache(context: Context) {
        val itemCache = this.itemCache
        // Registry items load only into an empty cache, so once any item has been fetched the
        // registry is never read.
        if (itemCache.isEmpty()) {
            itemCache.putAll(UserCommsRegistry.createUserCommsItems(context))
        }
    }

    /**
     * Retrieve the given UserComm from the [itemCache] if present, otherwise make a request over the network to retrieve it.
     */
    private fun getCachedOrFetch(userCommId: String): Observable<UserCommsItem> =
        itemCache[userCommId]?.let {
            // A cached item is returned at once while a fresh copy is fetched in the background to
            // replace it; a cache miss waits on the network request, which also stores the result.
            Observable.just(it).also { fetchItem(userCommId).subscribe(ActionCallback()) }
        }
            ?: fetchItem(userCommId)

    /**
     * Fetch a UserComm over the network.
     */
    private fun fetchItem(userCommId: String): Observable<UserCommsItem> = observeOnIo(FlipboardManager.instance.flapClient.userComm(userCommId).subscribeOnIo()).doOnNext { itemCache[userCommId] = it }

    /**
     * Fetch and then show the given UserComm.
     */
    private fun loadAndShow(userCommId: String, onError: ((Throwable?) -> Unit)? = null, onNext: (UserCommsItem) -> Unit) {
        // Results are delivered on the main thread, so showItem always builds its UI there; errors
        // reach onError and then ActionCallback.
        observeOnMainThread(getCachedOrFetch(userCommId))
            .doOnNext { onNext.invoke(it) }
            .doOnError { onError?.invoke(it) }
            .subscribe(ActionCallback())
    }
}
