package dialogs;

import androidx.fragment.app.DialogFragment;

/**
 * Receives what happens to a dialog of this package: its buttons, list items, showing,
 * cancelling and dismissal. Every method does nothing by default, so a listener overrides only
 * the events it cares about.
 *
 * <p>Written in Java so that Kotlin listeners may declare the dialog parameter either as
 * {@code DialogFragment} or as {@code DialogFragment?}; both override these methods.
 */
public class DialogActionListener {

    /** The positive (confirm) button was pressed. */
    public void onPositive(DialogFragment dialog) {
    }

    /**
     * The base handling of a positive press, which listeners overriding {@link #onPositive} may
     * call first; nothing needs doing here.
     */
    public void onPositiveClicked(DialogFragment dialog) {
    }

    /** The negative button was pressed. */
    public void onNegative(DialogFragment dialog) {
    }

    /** The neutral button was pressed. */
    public void onNeutral(DialogFragment dialog) {
    }

    /** The list item at {@code which} was picked. */
    public void onItemClick(DialogFragment dialog, int which) {
    }

    /** The dialog has been shown on screen. */
    public void onShown(DialogFragment dialog) {
    }

    /** The dialog was cancelled with back or a touch outside it. */
    public void onCancel(DialogFragment dialog) {
    }

    /** The dialog went away, whatever the reason. */
    public void onDismiss(DialogFragment dialog) {
    }
}
