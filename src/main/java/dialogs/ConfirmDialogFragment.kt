package dialogs

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * A dialog with a title, a message, up to three buttons and an optional single-choice list.
 * Buttons and list picks go to the [DialogActionListener]. A button closes the dialog unless
 * [setAutoDismiss] turned that off; then the listener decides when to dismiss.
 */
open class ConfirmDialogFragment : MessageDialog() {

    fun setPositiveButton(textRes: Int) = putRes(KEY_POSITIVE, KEY_POSITIVE_RES, textRes)

    fun setPositiveButton(text: String?) = putText(KEY_POSITIVE, KEY_POSITIVE_RES, text)

    fun setPositiveButtonRes(textRes: Int) = setPositiveButton(textRes)

    fun setPositiveButtonId(textRes: Int) = setPositiveButton(textRes)

    fun setPositiveRes(textRes: Int) = setPositiveButton(textRes)

    fun setNegativeButton(textRes: Int) = putRes(KEY_NEGATIVE, KEY_NEGATIVE_RES, textRes)

    fun setNegativeButton(text: String?) = putText(KEY_NEGATIVE, KEY_NEGATIVE_RES, text)

    fun setNegativeButtonRes(textRes: Int) = setNegativeButton(textRes)

    fun setNegativeRes(textRes: Int) = setNegativeButton(textRes)

    fun setNeutralButton(textRes: Int) = putRes(KEY_NEUTRAL, KEY_NEUTRAL_RES, textRes)

    fun setNeutralButton(text: String?) = putText(KEY_NEUTRAL, KEY_NEUTRAL_RES, text)

    /** Shows [items] as a single-choice list with [checkedItem] picked (-1 for none). */
    fun setSingleChoiceItems(items: Array<out CharSequence>, checkedItem: Int) {
        args.putCharSequenceArray(KEY_ITEMS, arrayOf(*items))
        args.putInt(KEY_CHECKED_ITEM, checkedItem)
    }

    /** Whether pressing a button also closes the dialog. */
    fun setAutoDismiss(autoDismiss: Boolean) {
        args.putBoolean(KEY_AUTO_DISMISS, autoDismiss)
    }

    protected open val defaultAutoDismiss: Boolean
        get() = true

    private val autoDismiss: Boolean
        get() = args.getBoolean(KEY_AUTO_DISMISS, defaultAutoDismiss)

    override fun buildDialog(builder: MaterialAlertDialogBuilder) {
        super.buildDialog(builder)
        textOf(KEY_POSITIVE, KEY_POSITIVE_RES)?.let { text ->
            builder.setPositiveButton(text) { _, _ -> actionListener?.onPositive(this) }
        }
        textOf(KEY_NEGATIVE, KEY_NEGATIVE_RES)?.let { text ->
            builder.setNegativeButton(text) { _, _ -> actionListener?.onNegative(this) }
        }
        textOf(KEY_NEUTRAL, KEY_NEUTRAL_RES)?.let { text ->
            builder.setNeutralButton(text) { _, _ -> actionListener?.onNeutral(this) }
        }
        args.getCharSequenceArray(KEY_ITEMS)?.let { items ->
            builder.setSingleChoiceItems(items, args.getInt(KEY_CHECKED_ITEM, -1)) { _, which ->
                args.putInt(KEY_CHECKED_ITEM, which)
                actionListener?.onItemClick(this, which)
            }
        }
    }

    override fun onDialogShown(dialog: AlertDialog) {
        if (!autoDismiss) {
            // The dialog's own handlers close it after each press; these replace them with
            // handlers that only tell the listener.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener { actionListener?.onPositive(this) }
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener { actionListener?.onNegative(this) }
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener { actionListener?.onNeutral(this) }
        }
        super.onDialogShown(dialog)
    }

    companion object {
        private const val KEY_POSITIVE = "positive"
        private const val KEY_POSITIVE_RES = "positive_res"
        private const val KEY_NEGATIVE = "negative"
        private const val KEY_NEGATIVE_RES = "negative_res"
        private const val KEY_NEUTRAL = "neutral"
        private const val KEY_NEUTRAL_RES = "neutral_res"
        private const val KEY_ITEMS = "items"
        private const val KEY_CHECKED_ITEM = "checked_item"
        private const val KEY_AUTO_DISMISS = "auto_dismiss"
    }
}
