package dialogs

import android.app.Dialog
import android.os.Bundle
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A dialog with an optional title and a message. Subclasses add buttons, lists or other content
 * to the builder in [buildDialog].
 */
open class MessageDialog : BaseDialogFragment() {

    fun setTitle(titleRes: Int) = putRes(KEY_TITLE, KEY_TITLE_RES, titleRes)

    fun setTitle(title: String?) = putText(KEY_TITLE, KEY_TITLE_RES, title)

    fun setTitleRes(titleRes: Int) = setTitle(titleRes)

    fun setTitleId(titleRes: Int) = setTitle(titleRes)

    fun setTitleText(title: String?) = setTitle(title)

    fun setMessage(messageRes: Int) = putRes(KEY_MESSAGE, KEY_MESSAGE_RES, messageRes)

    fun setMessage(message: String?) = putText(KEY_MESSAGE, KEY_MESSAGE_RES, message)

    fun setMessageRes(messageRes: Int) = setMessage(messageRes)

    fun setMessageId(messageRes: Int) = setMessage(messageRes)

    fun setMessageText(message: String?) = setMessage(message)

    protected val title: CharSequence?
        get() = textOf(KEY_TITLE, KEY_TITLE_RES)

    protected val message: CharSequence?
        get() = textOf(KEY_MESSAGE, KEY_MESSAGE_RES)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialAlertDialogBuilder(requireContext())
        buildDialog(builder)
        val dialog = builder.create()
        dialog.setOnShowListener { onDialogShown(dialog) }
        return dialog
    }

    /** Puts the title and the message on the builder. */
    protected open fun buildDialog(builder: MaterialAlertDialogBuilder) {
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
    }

    /** Called once the dialog is on screen; tells the listener. */
    protected open fun onDialogShown(dialog: androidx.appcompat.app.AlertDialog) {
        actionListener?.onShown(this)
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_TITLE_RES = "title_res"
        private const val KEY_MESSAGE = "message"
        private const val KEY_MESSAGE_RES = "message_res"
    }
}
