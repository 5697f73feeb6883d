/*
 * Builds and shows a dialog through a chainable builder. A companion factory fills an
 * ActionDialogContentView with a title and an optional description, then hands it to an
 * ActionDialogBinding along with the width and cancel settings. The primary and secondary setters
 * each reveal a button, set its text and wire its click to dismiss the dialog before running the
 * caller's callback. Each setter returns the same instance for chaining, and show is the final
 * call.
 */
package flipboard.gui

import android.app.Activity
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.View
import androidx.annotation.StringRes
import app.ext.getStringResOrNull
import app.ext.setTextOrHide

/**
 * General Dialog with a title, an optional description, and optional primary & secondary actions.
 *
 * @see ActionDialogContentView
 */
class ActionDialog private constructor(private val activity: Activity) {

    /**
     * This binding owns the window: button clicks dismiss it, and createFromText gives it the
     * content view.
     */
    private val dialog = ActionDialogBinding(activity)

    private val contentView = ActionDialogContentView(activity)

    /**
     * The DialogInterface argument is ignored because the caller's lambda takes no parameters.
     */
    private fun dispatchDismiss(onDismiss: () -> Unit, di: DialogInterface) = onDismiss()

    private fun onPrimaryClick(onPrimaryActionClick: () -> Unit, view: View) {
        // Dismissing before the callback means a click always closes the dialog, even with the
        // default empty action.
        dialog.dismiss()
        onPrimaryActionClick()
    }

    private fun onSecondaryClick(onSecondaryActionClick: () -> Unit, view: View) {
        dialog.dismiss()
        onSecondaryActionClick()
    }

    fun setOnDismissListener(onDismiss: () -> Unit): ActionDialog {
        dialog.setOnDismissListener { dispatchDismiss(onDismiss, it) }
        return this
    }

    fun setPrimaryActionRes(@StringRes id: Int, onPrimaryActionClick: () -> Unit = {}): ActionDialog {
        val actionPrimaryText = activity.getString(id)
        return setPrimaryActionText(actionPrimaryText, onPrimaryActionClick)
    }

    /*
    * Dialog supports up to one primary action button which will be
    * displayed in the content view.
    * */
    fun setPrimaryActionText(actionPrimaryText: CharSequence, onPrimaryActionClick: () -> Unit): ActionDialog {
        // Calling this again replaces the button text and click listener rather than adding a
        // second button.
        contentView.actionButtonPrimary.visibility = View.VISIBLE
        contentView.actionButtonPrimary.text = actionPrimaryText
        contentView.actionButtonPrimary.setOnClickListener { onPrimaryClick(onPrimaryActionClick, it) }
        return this
    }

    fun setSecondaryActionRes(@StringRes id: Int, onSecondaryActionClick: () -> Unit = {}): ActionDialog {
        val actionSecondaryText = activity.getString(id)
        return setSecondaryActionText(actionSecondaryText, onSecondaryActionClick)
    }

    // If set, a secondary button will be displayed.
    fun setSecondaryActionText(actionSecondaryText: CharSequence, onSecondaryActionClick: () -> Unit = {}): ActionDialog {
        // Works the same way as the primary setter but on the separate secondary button, so the
        // two actions never share a listener.
        contentView.actionButtonSecondary.visibility = View.VISIBLE
        contentView.actionButtonSecondary.text = actionSecondaryText
        contentView.actionButtonSecondary.setOnClickListener { onSecondaryClick(onSecondaryActionClick, it) }
        return this
    }

    fun show() {
        // For a finishing activity the call does nothing, so nothing is shown.
        if (!activity.isFinishing) {
            dialog.show()
        }
    }

    companion object {

        // The title is required; the description is optional.
        fun createFromResId(
                activity: Activity,
                @StringRes titleResId: Int,
                @StringRes descriptionResId: Int = 0,
                fullWidth: Boolean = true,
                cancelable: Boolean = true,
                linkify: Boolean = false
        ): ActionDialog {
            // The title goes through getString, which throws for an unknown id. The description
            // goes through getStringResOrNull, and its result then reaches setTextOrHide.
            return createFromText(
                    activity,
                    activity.getString(titleResId),
                    activity.getStringResOrNull(descriptionResId),
                    fullWidth,
                    cancelable,
                    linkify)
        }

        fun createFromText(
                activity: Activity,
                title: CharSequence,
                description: CharSequence? = null,
                fullWidth: Boolean = true,
                cancelable: Boolean = true,
                linkify: Boolean = false
        ): ActionDialog {
            return ActionDialog(activity).apply {
                contentView.titleTextView.setTextOrHide(title)
                contentView.descriptionTextView.setTextOrHide(description)
                // LinkMovementMethod makes link spans in the description respond to taps, which
                // they do not without it.
                if (linkify) {
                    contentView.descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
                }
                dialog.setContentView(this.contentView)
                dialog.setFullWidth(fullWidth)
                dialog.setCancelable(cancelable)
            }
        }
    }
}
