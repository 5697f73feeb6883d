/*
 * Dialog listener that forwards a list-item click to the listener stored at the clicked position.
 */
package app.feed

import android.content.DialogInterface

import androidx.fragment.app.DialogFragment

import dialogs.DialogActionListener

import java.util.ArrayList

class DialogItemClickDispatcher(
    private val items: ArrayList<DialogInterface.OnClickListener>
) :
    DialogActionListener() {
    override fun onItemClick(dialog: DialogFragment, which: Int) {
        // which indexes the list directly, so the list must hold one listener per dialog item, in
        // the same order.
        items[which].onClick(dialog.dialog, which)
    }
}
