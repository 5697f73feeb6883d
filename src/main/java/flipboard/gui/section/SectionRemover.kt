/*
 * Confirms with the user, then removes a section from favorites on an IO thread; back on the main
 * thread, success finishes the activity and failure shows an error and leaves the screen open.
 */
package flipboard.gui.section

import app.R
import app.ext.observeOnMainThread
import app.ext.subscribeOnIo
import app.rx.ActionCallback
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.activities.FlipboardActivity
import flipboard.io.FavoritesManager
import flipboard.service.Section

/**
 * Removes a section from the user's favorites after the user confirms, then closes the screen
 * that showed it.
 */
object SectionRemover {

    fun removeSection(activity: FlipboardActivity, section: Section) {
        // A closing activity gets no dialog, so nothing is removed in that case.
        if (activity.isFinishing) return
        // The dialog is titled with the section's name; cancel just closes it, removing nothing.
        MaterialAlertDialogBuilder(activity)
            .setTitle(section.title)
            .setPositiveButton(R.string.delete_section) { _, _ ->
                FavoritesManager.removeFavorite(section, "layout")
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .doOnNext { activity.finish() }
                    .doOnError { activity.toaster.showError(activity.getString(R.string.section_error_general)) }
                    .subscribe(ActionCallback())
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
