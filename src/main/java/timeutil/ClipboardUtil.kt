/*
 * Places a string on the system clipboard as plain text, under a fixed clip label.
 */
package timeutil

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

object ClipboardUtil {
    fun Context.copyToClipboard(toCopy: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val data = ClipData.newPlainText("From Example App", toCopy)
        clipboard.setPrimaryClip(data)
    }

}
