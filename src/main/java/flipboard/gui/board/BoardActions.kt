/*
 * Builds the board-management actions that hang off an activity: an action sheet of edit and
 * delete choices, edit dialogs that fetch a board and then save a new title or description, delete
 * confirmation, franchise opt-out, and bulk deletion of boards tied to a topic. Each network call
 * goes through FlipboardManager.instance.flapClient.client, runs on IO, is observed on main where
 * UI is touched, and is subscribed with ActionCallback. Outcomes are broadcast by posting
 * SectionAddState or SectionRemoveState to User.eventBus. A progress dialog is shown before a
 * request and is dismissed afterwards only while activity.isRunning. The small private callable
 * classes at the end carry the success, error and chaining steps of these streams.
 */
package flipboard.gui.board

import android.text.InputType
import androidx.fragment.app.DialogFragment
import dialogs.ConfirmDialogFragment
import dialogs.DialogActionListener
import dialogs.EditTextDialogFragment as EditFormDialogFragment
import dialogs.ProgressDialogFragment
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.ActionDialog
import flipboard.gui.Toaster
import flipboard.gui.section.ItemDisplayUtil
import flipboard.gui.section.SourcesEditor
import flipboard.io.FavoritesAndOptOuts
import flipboard.io.FavoritesManager
import flipboard.model.BoardsResponse
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.TocSection
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionAddState
import flipboard.service.SectionRemoveState
import flipboard.service.User
import flipboard.service.FeedUpdater
import flipboard.toolbox.usage.UsageEvent
import app.rx.ActionCallback
import ui.ActionSheet
import ui.bindToLifecycle
import app.ext.createShakeAnimation
import app.ext.format
import app.ext.getAttrColor
import app.ext.hideSoftKeyboard
import app.ext.observeOnMain
import app.ext.subscribeOnIo
import validation.InputFilterBase

/*
 * Reusable actions and dialogs for managing boards (edit title/description, delete, franchise opt-out).
 */

fun showSectionMenu(activity: FlipboardActivity, section: Section, navMethod: UsageEvent.MethodEventData, navFrom: String) {
    // Offers four choices: title edit and description edit both go through editBoard with a
    // different isTitle flag, sources open SourcesEditor, and delete is drawn in the error text
    // colour under a disclaimer naming the section.
    val actionSheet = ActionSheet.from(activity)
    actionSheet.addItem(activity.getString(R.string.magazine_editing_edit_title)) {
        editBoard(activity, section, true, navMethod, navFrom)
    }
    actionSheet.addItem(activity.getString(R.string.edit_description)) {
        editBoard(activity, section, false, navMethod, navFrom)
    }
    actionSheet.addItem(activity.getString(R.string.action_sheet_edit_sources)) {
        SourcesEditor(activity, section, navFrom = navFrom).show()
    }
    val deleteString = activity.getString(R.string.action_sheet_delete_section)
    val masked = format(activity.getString(R.string.delete_board_disclaimer), section.title)
    actionSheet.addItem(deleteString, masked, textColor = getAttrColor(activity, R.attr.errorTextColor)) {
        // A section without a boardId makes the delete item return without showing the
        // confirmation.
        confirmDeleteBoard(section, activity, section.boardId ?: return@addItem, navMethod, navFrom)
    }
    actionSheet.show()
    trackEditSheetShown(section, navFrom, section.tocSection.subsections)
}

/**
 * Fetches every board, keeps those whose root topic remote id matches the topic section, drops any
 * favorites found for that topic, and then deletes the matching boards through
 * RelatedBoardsDeleter.
 */
fun loadRelatedBoards(topicSection: Section, navFrom: String) {
    val api = FlipboardManager.instance.flapClient.client
    subscribeOnIo(api.allBoards)
        .flatMap { response ->
            val relatedBoards = response.results.filter { section ->
                section.rootTopic?.remoteid?.let { Section.remoteIdsMatch(it, topicSection.remoteId) } ?: false
            }
            with(FavoritesManager) {
                val existing = findSectionsByTopic(topicSection.remoteId)
                if (existing.isNotEmpty()) {
                    // The removal result is replaced by the related-board list, so the next
                    // flatMap receives the boards whatever the removal returns.
                    subscribeOnIo(removeFavorites(existing, navFrom)).map {
                        relatedBoards
                    }
                } else {
                    // When no favorites match the topic, the filtered list goes straight on with
                    // no removal request.
                    Observable.just(relatedBoards)
                }
            }
        }
        .flatMap(RelatedBoardsDeleter::invoke)
        .subscribe(ActionCallback())
}

/**
 * Public entry to the single-board delete; the progress dialog passed in is closed when that
 * request ends.
 */
fun unfollowBoard(boardId: String, activity: FlipboardActivity, section: Section, progressDialog: ProgressDialogFragment) {
    removeBoard(boardId, activity, section, progressDialog)
}

fun updateBoardTitleDescription(activity: FlipboardActivity, section: Section, tocSection: TocSection, title: String?, description: String?, method: UsageEvent.MethodEventData, navFrom: String) {
    requestBoardTitleUpdate(activity, section, tocSection, title, description, method, navFrom)
}

fun showEditFormForBoard(editDialog: EditFormDialogFragment, activity: FlipboardActivity, section: Section, tocSection: TocSection, isTitle: Boolean, method: UsageEvent.MethodEventData, navFrom: String) {
    showEditFormDialog(editDialog, activity, section, tocSection, isTitle, method, navFrom)
}

/**
 * Deletes one board by id; a success flag posts SectionRemoveState for the section, and either a
 * false flag or a stream error shows the delete error.
 */
private fun removeBoard(boardId: String, activity: FlipboardActivity, section: Section, progressDialog: ProgressDialogFragment) {
    val api = FlipboardManager.instance.flapClient.client
    observeOnMain(subscribeOnIo(api.deleteBoards(listOf(boardId))))
        .doOnNext {
            if (it.success) {
                User.eventBus.post(SectionRemoveState(FlipboardManager.instance.user, section))
            } else {
                showBoardDeleteError(activity)
            }
        }
        .doOnError {
            showBoardDeleteError(activity)
        }
        .doFinally {
            // The caller's progress dialog is left in place when the activity is no longer
            // running.
            if (activity.isRunning) {
                progressDialog.dismiss()
            }
        }
        .subscribe(ActionCallback())
}

/**
 * Asks for confirmation, then shows a loading dialog and deletes the board. A section that is a
 * favorite is first removed from favorites, and only after that succeeds does DeleteSuccessHandler
 * delete the board and report the change through onFavoritesChanged. A section that is not a
 * favorite is deleted at once, and onFavoritesChanged is not called for it.
 */
fun confirmDeleteBoard(
    section: Section,
    activity: FlipboardActivity,
    boardId: String,
    method: UsageEvent.MethodEventData,
    navFrom: String,
    onFavoritesChanged: (List<Section>, List<Section>) -> Unit = NoopSectionsListener::onFavoritesChanged
) {
    val dialog = ConfirmDialogFragment()
    dialog.setTitle(activity.getString(R.string.delete_board_title))
    dialog.setMessage(format(activity.getString(R.string.format_delete_board_message_v2), section.title))
    dialog.setPositiveButton(R.string.delete_board_confirm_v2)
    dialog.setNegativeButton(R.string.cancel)
    dialog.setListener(object : DialogActionListener() {
        override fun onPositive(fragment: DialogFragment) {
            super.onPositive(fragment)
            val loadingDialog = ProgressDialogFragment()
            loadingDialog.setMessage(R.string.loading_message)
            loadingDialog.show(activity, "delete_board_loading")
            with(FavoritesManager) {
                if (containsSection(section)) {
                    val removeRequest = bindToLifecycle(observeOnMain(subscribeOnIo(removeFavorite(section, navFrom))), activity)
                    removeRequest
                        .doOnError {
                            DeleteErrorHandler(section, method = method, navFrom = navFrom, activity = activity).invoke(it)
                            // The board delete never starts on this path, so the loading dialog
                            // has to be closed here rather than in removeBoard.
                            if (activity.isRunning) loadingDialog.dismiss()
                        }
                        .doOnNext { favoritesAndOptOuts ->
                            DeleteSuccessHandler(section, method, navFrom, boardId, activity, loadingDialog, onFavoritesChanged)(favoritesAndOptOuts)
                        }
                        .subscribe(ActionCallback())
                } else {
                    unfollowBoard(boardId, activity, section, loadingDialog)
                }
            }
        }
    })
    dialog.show(activity, "delete_board")
}

/**
 * Shows a loading dialog, fetches the board's current data, and configures an edit dialog for
 * either the title or the description before passing it on to showEditFormForBoard.
 */
fun editBoard(activity: FlipboardActivity, section: Section, isTitle: Boolean, method: UsageEvent.MethodEventData, navFrom: String) {
    val loadingDialog = ProgressDialogFragment()
    loadingDialog.setMessage(R.string.loading_message)
    loadingDialog.show(activity, "edit_board")
    val api = FlipboardManager.instance.flapClient.client
    observeOnMain(subscribeOnIo(api.getBoards(section.boardId)))
        .doOnNext {
            // first() throws on an empty result list; because it runs inside doOnNext, the
            // exception reaches doOnError and the edit error toast is shown.
            val tocSection = it.results.first()
            val editor = EditFormDialogFragment()
            if (isTitle) {
                // cap words, multi-line, no suggestions
                editor.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS or InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                // Matches the 140-character limit that TitleLengthFilter checks.
                editor.setMaxLength(140)
                editor.setSingleLine(true)
                editor.setInitialText(tocSection.title)
                editor.validators.add(TitleLengthFilter())
            } else {
                // multi-line, cap sentences
                editor.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                // The description field keeps its multi-line input type and is capped at 8 lines
                // rather than at a character count.
                editor.setMaxLines(8)
                editor.setInitialText(tocSection.description)
            }
            showEditFormForBoard(editor, activity, section, tocSection, isTitle, method, navFrom)
        }
        .doOnError {
            activity.toaster.showError(activity.getString(R.string.edit_board_error))
        }
        .doFinally {
            if (activity.isRunning) {
                loadingDialog.dismiss()
            }
        }
        .subscribe(ActionCallback())
}

/**
 * Shows an action sheet whose header is the item's reason text, when there is one and it is not
 * blank, and whose single item opens a confirmation dialog; confirming that dialog runs
 * FranchiseRemoval.
 */
fun showFranchiseOptOut(activity: FlipboardActivity, section: Section, item: FeedItem, link: FeedSectionLink, franchiseTitle: String) {
    val actionSheet = ActionSheet.from(activity)

    if (item.hasReason()) {
        ItemDisplayUtil.getReasonText(activity, item, section, "franchise_opt_out")?.let { description ->
            if (!description.isBlank()) {
                actionSheet.setHeader(description)
            }
        }
    }

    val removeContentItem = format(activity.resources.getString(R.string.remove_content_item_format), franchiseTitle)
    actionSheet.addItem(removeContentItem) {
        val title = activity.resources.getString(R.string.franchise_hidden_success_title)
        val message = format(
            activity.resources.getString(R.string.remove_content_dialog_message),
            franchiseTitle,
            section.title
        )

        val dialog = ActionDialog.createFromText(activity, title, message)
        dialog.setPrimaryActionRes(R.string.remove, FranchiseRemoval(section, link, item, activity))
        dialog.setSecondaryActionRes(R.string.cancel)
        dialog.show()
    }

    actionSheet.show()
}

/**
 * Saves both title and description in one request, together with the version read from the fetched
 * TocSection. Success records a result of 1, posts SectionAddState, shows a success toast and
 * refreshes the section through FeedUpdater; failure records 0 and shows an error toast.
 */
private fun requestBoardTitleUpdate(activity: FlipboardActivity, section: Section, tocSection: TocSection, title: String?, description: String?, method: UsageEvent.MethodEventData, navFrom: String) {
    val loadingDialog = ProgressDialogFragment()
    loadingDialog.setMessage(R.string.toc_save_progress)
    // Cancelling only dismisses the progress dialog; the update request keeps running and still
    // reports its outcome.
    loadingDialog.setListener(object : DialogActionListener() {
        override fun onCancel(fragment: DialogFragment) {
            fragment.dismiss()
        }
    })
    loadingDialog.show(activity, "update_board_loading")
    val api = FlipboardManager.instance.flapClient.client
    observeOnMain(subscribeOnIo(api.updateBoardInfo(tocSection.boardId, title, description, tocSection.version)))
        .doOnNext {
            trackBoardAction(section, UsageEvent.EventDataType.edit_title_description, method, navFrom, 1)
            User.eventBus.post(SectionAddState(FlipboardManager.instance.user, section))
            activity.toaster.showSuccess(activity.getString(R.string.edit_board_success))
            FeedUpdater.updateSection(section, true, false)
        }
        .doOnError {
            trackBoardAction(section, UsageEvent.EventDataType.edit_title_description, method, navFrom, 0)
            activity.toaster.showError(activity.getString(R.string.edit_board_error))
        }
        .doFinally {
            if (activity.isRunning) {
                loadingDialog.dismiss()
            }
        }
        .subscribe(ActionCallback())
}

/**
 * Does nothing once the activity has stopped running, which can happen while the board fetch in
 * editBoard is in flight.
 */
private fun showEditFormDialog(editDialog: EditFormDialogFragment, activity: FlipboardActivity, section: Section, tocSection: TocSection, isTitle: Boolean, method: UsageEvent.MethodEventData, navFrom: String) {
    if (!activity.isRunning) {
        return
    }
    editDialog.setTitle(if (isTitle) R.string.edit_title else R.string.edit_description)
    // Auto dismiss is off so that invalid input keeps the dialog open; the listener closes it
    // itself on OK with valid text and on Cancel.
    editDialog.setAutoDismiss(false)
    editDialog.setPositiveButton(R.string.ok)
    editDialog.setNegativeButton(R.string.cancel)
    editDialog.setListener(object : DialogActionListener() {
        override fun onPositive(fragment: DialogFragment) {
            editDialog.editText?.let { editText ->
                if (editText.isValid()) {
                    if (isTitle) {
                        // The field not being edited is resent unchanged from tocSection, so only
                        // the edited one changes on the server.
                        updateBoardTitleDescription(activity, section, tocSection, editText.getText().toString(), tocSection.description, method, navFrom)
                    } else {
                        updateBoardTitleDescription(activity, section, tocSection, tocSection.title, editText.getText().toString(), method, navFrom)
                    }
                    fragment.dismiss()
                } else {
                    // Invalid text shakes the field and leaves the dialog open for correction.
                    createShakeAnimation(editText).start()
                }
            }
        }

        override fun onNegative(fragment: DialogFragment) {
            fragment.dismiss()
        }

        override fun onDismiss(fragment: DialogFragment) {
            // Hides the soft keyboard whenever the dialog goes away, whichever button closed it.
            fragment.view?.let { hideSoftKeyboard(it) }
        }
    })
    editDialog.show(activity, "edit_dialog")
}

/**
 * Default onFavoritesChanged for confirmDeleteBoard, used when the caller does not need the
 * updated lists.
 */
private object NoopSectionsListener {
    fun onFavoritesChanged(deletedSections: List<Section>, remainingSections: List<Section>) {}
}

/**
 * Used when removing the section from favorites fails; it records the delete with a result of 0
 * and shows the delete error.
 */
private class DeleteErrorHandler(
    private val section: Section,
    private val method: UsageEvent.MethodEventData,
    private val navFrom: String,
    private val activity: FlipboardActivity
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        trackBoardAction(section, UsageEvent.EventDataType.delete, method, navFrom, 0)
        showBoardDeleteError(activity)
    }
}

/**
 * Runs after the section has been removed from favorites. It records the delete as a success
 * before the board delete request returns, starts that delete, and then passes the callback a
 * one-item deleted list together with the favorites left in the result.
 */
private class DeleteSuccessHandler(
    private val section: Section,
    private val method: UsageEvent.MethodEventData,
    private val navFrom: String,
    private val boardId: String,
    private val activity: FlipboardActivity,
    private val loadingDialog: ProgressDialogFragment,
    private val onFavoritesChanged: (List<Section>, List<Section>) -> Unit
) : (FavoritesAndOptOuts) -> Unit {
    override fun invoke(result: FavoritesAndOptOuts) {
        // The deleted board is reported as the deleted list and the favorites left on Home as the
        // remaining list.
        val deleted = listOf(section)
        val remaining = result.favorites
        trackBoardAction(section, UsageEvent.EventDataType.delete, method, navFrom, 1)
        unfollowBoard(boardId, activity, section, loadingDialog)
        onFavoritesChanged.invoke(deleted, remaining)
    }
}

/**
 * Added to the title editor's validators in editBoard; showEditFormDialog saves the title only
 * when the edit text reports itself valid.
 */
private class TitleLengthFilter : InputFilterBase("") {
    /**
     * Accepts text of at most 140 characters, the limit setMaxLength also enforces.
     */
    override fun accept(text: CharSequence, isLast: Boolean): Boolean = text.length <= 140
}

/**
 * Deletes every topic board that has a boardId in one request. For example, three topics where one
 * has no boardId send two ids; on success, each of those two is looked up among the user's
 * sections by remote id, and a SectionRemoveState is posted for each one found. An empty list
 * returns Observable.empty, so no request is made and the stream simply completes.
 */
private object RelatedBoardsDeleter : (List<TocSection>) -> ObservableSource<FlipboardBaseResponse> {
    override fun invoke(topics: List<TocSection>): ObservableSource<FlipboardBaseResponse> {
        return if (topics.isNotEmpty()) {
            val api = FlipboardManager.instance.flapClient.client
            val boardIds = topics.mapNotNull { it.boardId }
            observeOnMain(subscribeOnIo(api.deleteBoards(boardIds)))
                .doOnNext {
                    if (it.success) {
                        topics.filter { it.boardId != null }.forEach {
                            FlipboardManager.instance.user.findSectionById(it.remoteid.orEmpty())?.let { removed -> User.eventBus.post(SectionRemoveState(FlipboardManager.instance.user, removed)) }
                        }
                    }
                }
        } else {
            Observable.empty()
        }
    }
}

/**
 * Fetches the board, removes the link's section from it using the fetched version, then removes
 * the feed item from the user; any failure along the chain shows a generic error toast.
 */
private class FranchiseRemoval(
    private val section: Section,
    private val link: FeedSectionLink,
    private val item: FeedItem,
    private val activity: FlipboardActivity
) : () -> Unit {
    override fun invoke() {
        val api = FlipboardManager.instance.flapClient.client
        val boardUpdateObservable = subscribeOnIo(api.getBoards(section.boardId))
            .flatMap(FetchBoardVersion(section, link)::invoke)
        observeOnMain(boardUpdateObservable)
            .doOnNext(SaveItemHandler(item)::invoke)
            .doOnError(ErrorToastHandler(activity)::invoke)
            .subscribe(ActionCallback())
    }
}

/**
 * Ignores the rest of the fetched response and uses only the first result's version for the
 * removeBoardSection call, falling back to 0 when there are no results.
 */
private class FetchBoardVersion(private val section: Section, private val link: FeedSectionLink) :
    (BoardsResponse) -> ObservableSource<BoardsResponse> {
    override fun invoke(response: BoardsResponse): ObservableSource<BoardsResponse> {
        return FlipboardManager.instance.flapClient.client
            .removeBoardSection(section.boardId, link.remoteid, response.results.firstOrNull()?.version ?: 0)
    }
}

/**
 * Ignores the response and removes the given feed item from the current user.
 */
private class SaveItemHandler(private val item: FeedItem) : (BoardsResponse) -> Unit {
    override fun invoke(response: BoardsResponse) {
        FlipboardManager.instance.user.removeItem(item)
    }
}

/**
 * Builds a new Toaster for the activity on each error instead of using activity.toaster, and shows
 * the generic error string whatever the throwable was.
 */
private class ErrorToastHandler(private val activity: FlipboardActivity) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Toaster(activity).showError(activity.getString(R.string.error))
    }
}
