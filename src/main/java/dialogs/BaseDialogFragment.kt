package dialogs

import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity

/**
 * Base of the dialogs in this package: holds the [DialogActionListener] and reports cancel and
 * dismissal to it, and shows the dialog in an activity.
 */
open class BaseDialogFragment : AppCompatDialogFragment() {

    protected var actionListener: DialogActionListener? = null
        private set

    /**
     * The settings of the dialog live in its arguments, so they survive a recreation of the
     * fragment. Setters are called before the dialog is shown.
     */
    protected val args: Bundle
        get() = arguments ?: Bundle().also { arguments = it }

    fun setListener(listener: DialogActionListener?) {
        actionListener = listener
    }

    fun setDialogListener(listener: DialogActionListener?) = setListener(listener)

    fun setActionListener(listener: DialogActionListener?) = setListener(listener)

    fun setOnPositiveListener(listener: DialogActionListener?) = setListener(listener)

    /** Whether back and a touch outside the dialog may close it. */
    fun setDismissible(dismissible: Boolean) {
        isCancelable = dismissible
    }

    fun show(activity: FragmentActivity, tag: String?) {
        show(activity.supportFragmentManager, tag)
    }

    fun showIn(activity: FragmentActivity, tag: String?) = show(activity, tag)

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        actionListener?.onCancel(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        actionListener?.onDismiss(this)
    }

    protected fun textOf(textKey: String, resKey: String): CharSequence? {
        return args.getCharSequence(textKey) ?: args.getInt(resKey).takeIf { it != 0 }?.let { getText(it) }
    }

    protected fun putText(textKey: String, resKey: String, text: CharSequence?) {
        args.putCharSequence(textKey, text)
        args.remove(resKey)
    }

    protected fun putRes(textKey: String, resKey: String, res: Int) {
        args.putInt(resKey, res)
        args.remove(textKey)
    }
}
