/*
 * Handles the bottom sheet's dismissal. It reports whether the presenter has unsaved edits, hides
 * the keyboard, disposes the presenter's pending subscription and saves if nothing has been saved
 * yet. It then unregisters itself, so one registration handles one dismissal.
 */
package flipboard.gui.board

import app.ext.hideSoftInput
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.OnSheetDismissedListener

internal class BottomSheetDismissListener(private val callback: (Boolean) -> Unit,
                                          private val presenter: BoardCustomizePresenter,
                                          private val sheet: BottomSheetLayout) : OnSheetDismissedListener {
    override fun onDismissed(bottomSheetLayout: BottomSheetLayout) {
        // The callback gets the dirty flag as it stood before saveChanges runs below.
        callback(presenter.dirty)
        sheet.hideSoftInput()
        presenter.subscription?.dispose()
        if (!presenter.isSaved) {
            presenter.saveChanges()
        }
        bottomSheetLayout.removeOnSheetDismissedListener(this)
    }
}
