/*
 * Fetches the user's Home favorites off the main thread and lists them in a multi-choice dialog,
 * then removes the ticked ones in one request. The steps chain through callbacks: start's result
 * feeds showPicker, whose Remove button feeds removeFavorites. A failed fetch or removal shows the
 * same error toast and stops the flow there.
 */
package flipboard.gui.board

import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.feed.bindToActivity
import app.rx.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesManager
import flipboard.toolbox.usage.UsageEvent
import res.StringRes

/**
 * Lets the user make room on Home: the current favorites are listed, the user ticks the ones to
 * remove, and once they are removed [onFavoritesRemoved] runs (for example to retry adding the
 * section that did not fit).
 */
class ManageFavoritesFlow(
    private val activity: FlipboardActivity,
    private val method: UsageEvent.MethodEventData,
    private val onFavoritesRemoved: (() -> Unit)?
) {

    fun start() {
        FavoritesManager.fetchFavorites()
            .subscribeOnIo()
            .observeOnMainThread()
            .bindToActivity(activity)
            .doOnNext { result -> showPicker(result.favorites) }
            .doOnError { activity.toaster.showError(activity.getString(StringRes.manage_favorites_error)) }
            .subscribe(ActionCallback())
    }

    private fun showPicker(favorites: List<flipboard.service.Section>) {
        // The fetch can finish after the activity has stopped running, and then no dialog is
        // shown.
        if (!activity.isRunning) {
            return
        }
        // A section without a title is listed by its remote id.
        val titles = favorites.map { it.title ?: it.remoteId }.toTypedArray<CharSequence>()
        // Every box starts unticked, and the listener writes each tick into this array at the
        // row's index. The Remove button reads it back against favorites.
        val checked = BooleanArray(favorites.size)
        MaterialAlertDialogBuilder(activity)
            .setTitle(StringRes.manage_favorites_title)
            .setMultiChoiceItems(titles, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(StringRes.remove) { _, _ ->
                val toRemove = favorites.filterIndexed { index, _ -> checked[index] }
                // Pressing Remove with nothing ticked sends no request and does not run the
                // callback.
                if (toRemove.isNotEmpty()) {
                    removeFavorites(toRemove)
                }
            }
            .setNegativeButton(StringRes.cancel, null)
            .show()
    }

    private fun removeFavorites(toRemove: List<flipboard.service.Section>) {
        // onFavoritesRemoved runs on the main thread for each value the removal emits.
        FavoritesManager.removeFavorites(toRemove, method.name)
            .subscribeOnIo()
            .observeOnMainThread()
            .doOnNext { onFavoritesRemoved?.invoke() }
            .doOnError { activity.toaster.showError(activity.getString(StringRes.manage_favorites_error)) }
            .subscribe(ActionCallback())
    }
}
