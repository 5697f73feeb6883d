package flipboard.gui.board

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.section.ActionRequest
import flipboard.gui.section.FeedActions
import flipboard.gui.section.FeedActionsViewModel
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import androidx.lifecycle.ViewModelProvider
import java.net.URLEncoder

/**
 * Helpers shared by the board and ad views.
 */
object BoardHelpers {
    /**
     * Encodes targeting extras as one custom-parameters string, "key=value&key2=a,b": keys and
     * values URL-encoded, a list or array value joined with commas, null values left out.
     */
    @JvmStatic
    fun encodeExtras(extras: Map<String, Any?>): String {
        return extras.entries
            .filter { it.value != null }
            .joinToString("&") { (key, value) ->
                val text = when (value) {
                    is Iterable<*> -> value.filterNotNull().joinToString(",")
                    is Array<*> -> value.filterNotNull().joinToString(",")
                    else -> value.toString()
                }
                "${encode(key)}=${encode(text)}"
            }
    }

    private fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")

    /** Ad cards offer their overflow menu to users who can act on items (not read-only ones). */
    @JvmStatic
    fun isOverflowMenuEnabled(): Boolean = !FlipboardManager.instance.user.isReadOnly()

    /** Opens the item menu of [item] in [section], anchored on [itemView]. */
    @JvmStatic
    fun showOverflowMenu(activity: FlipboardActivity, section: Section?, item: FeedItem, itemView: View) {
        ViewModelProvider(activity)[FeedActionsViewModel::class.java].handleMagazineAction(
            ActionRequest(activity, section, "layout", anchor = true),
            FeedActions.ActionParams(item, itemView, itemView)
        )
    }
}
