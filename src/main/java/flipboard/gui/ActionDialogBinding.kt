package flipboard.gui

import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDialog

/**
 * The window of an [ActionDialog]: a plain dialog that holds its content view and can span the
 * screen's width.
 */
class ActionDialogBinding(context: Context) : AppCompatDialog(context) {

    /** With [fullWidth] the dialog is as wide as the screen, else as wide as its content. */
    fun setFullWidth(fullWidth: Boolean) {
        window?.setLayout(
            if (fullWidth) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
