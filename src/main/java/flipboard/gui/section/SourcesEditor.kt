/*
 * Fetches the board behind the section on an IO thread, then on the main thread opens a dialog of
 * its sources with check marks. On save it asks the server to drop the unchecked ones. Control
 * runs from show to showEditor once the board arrives, then to removeSources only after the user
 * confirms. The checked-state map built in showEditor is shared by the adapter and the click
 * listener, and the Save handler reads it.
 */
package flipboard.gui.section

import android.widget.ListView
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.bindToActivity
import app.rx.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.board.CheckableTopicAdapter
import flipboard.model.TocSection
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Lets the owner of a board choose which of its sources it keeps: the board is fetched fresh,
 * its sources are listed with check marks, and the unchecked ones are removed from the board on
 * save.
 */
class SourcesEditor(
    private val activity: FlipboardActivity,
    private val section: Section,
    private val navFrom: String = ""
) {

    fun show() {
        // A section without a board id has nothing to edit, so no request is made and no dialog
        // opens.
        val boardId = section.boardId ?: return
        val api = FlipboardManager.instance.flapClient.client
        // Only the first board in the response is edited; an empty results list opens no dialog
        // and shows no error.
        api.getBoards(boardId)
            .subscribeOnIo()
            .observeOnMainThread()
            .bindToActivity(activity)
            .doOnNext { response ->
                response.results.firstOrNull()?.let { showEditor(boardId, it) }
            }
            .doOnError { activity.toaster.showError(activity.getString(R.string.edit_board_error)) }
            .subscribe(ActionCallback())
    }

    private fun showEditor(boardId: String, board: TocSection) {
        // The board arrives asynchronously, so the activity may have stopped running by then; no
        // dialog is shown in that case.
        if (!activity.isRunning) {
            return
        }
        val sources = board.subsections
        val keys = sources.map { it.remoteid }.toTypedArray()
        // A source with no title is labeled by its remote id, so titles line up index for index
        // with keys.
        val titles = sources.map { it.title ?: it.remoteid }.toTypedArray()
        // Every source starts checked: unchecking marks it for removal.
        val checkedState = keys.associateWith { true }.toMutableMap()
        val listView = ListView(activity)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = CheckableTopicAdapter(listView, checkedState, keys, activity, titles)
        // Keeps the map in step with the list's checked positions; position indexes keys because
        // the adapter received keys in the same order.
        listView.setOnItemClickListener { _, _, position, _ ->
            checkedState[keys[position]] = listView.isItemChecked(position)
        }
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.edit_sources_title)
            .setView(listView)
            .setPositiveButton(R.string.save) { _, _ ->
                val removed = keys.filter { checkedState[it] == false }
                // An empty removal list sends nothing: three sources all left checked give no
                // request.
                if (removed.isNotEmpty()) {
                    // The board's version goes with the request, alongside an empty list of
                    // sources to add.
                    removeSources(boardId, removed, board.version)
                }
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun removeSources(boardId: String, removed: List<String>, version: Int) {
        FlipboardManager.instance.flapClient.client
            .updateBoardSections(boardId, emptyList(), removed, version)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext {
                activity.toaster.showSuccess(activity.getString(R.string.edit_board_success))
                // Reloads the board so the removed sources' stories leave the feed.
                FeedUpdater.updateSection(section, true, false)
            }
            .doOnError {
                activity.toaster.showError(activity.getString(R.string.edit_board_error))
            }
            .subscribe(ActionCallback())
    }
}
