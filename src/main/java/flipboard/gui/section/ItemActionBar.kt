package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import flipboard.model.FeedItem
import flipboard.service.Section
import util.flipboardActivity

/**
 * The like, comment, flip and share bar of one item in a section, carried out through the
 * screen's [FeedActionsViewModel].
 */
class ItemActionBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val actionsBar = CoreActionsBar(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    /** Binds the bar to [item] of [section]; [itemView] is the card the actions start from. */
    fun bind(section: Section, item: FeedItem, itemView: View) {
        actionsBar.onCoreActionClick = { actionType, isLongPress ->
            val activity = itemView.flipboardActivity()
            ViewModelProvider(activity)[FeedActionsViewModel::class.java].createActionClickHandler(
                { ActionRequest(activity, section, "layout") },
                { ItemViewHolder.FeedItemViewHolder(item, itemView) },
                { CommentInfo.Details(item) },
                { NavTarget.ItemNavTarget(item, itemView) },
                { ShareInfo.Item(item) },
            )(actionType, isLongPress)
        }
    }

    /** An inverted bar is drawn for a dark background. */
    fun setInverted(inverted: Boolean) {
        actionsBar.backgroundAlwaysDark = inverted
    }
}
