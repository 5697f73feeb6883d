package app.di

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import dialogs.BaseDialogFragment
import dialogs.DialogActionListener

/**
 * A dialog that shows a view made elsewhere, e.g. by an SDK. The view is not kept across a
 * recreation of the fragment, so a recreated one closes itself.
 */
class ViewDialogFragment(private val content: View? = null) : BaseDialogFragment() {

    /** Whether the dialog fills the screen instead of wrapping its view. */
    var isFullscreen: Boolean = false

    /** Told when the dialog is cancelled or goes away. */
    var dismissListener: DialogActionListener?
        get() = actionListener
        set(value) = setListener(value)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        content?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
            dialog.setContentView(view)
        }
        return dialog
    }

    override fun onStart() {
        super.onStart()
        if (content == null) {
            dismissAllowingStateLoss()
            return
        }
        if (isFullscreen) {
            dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
