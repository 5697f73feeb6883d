package app.feed.items2

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.R
import app.di.ApplicationGraph
import app.feed.SectionActions
import app.feed.items.BaseItem
import dagger.hilt.internal.GeneratedComponentManagerHolder
import flipboard.gui.section.ActionRequest
import flipboard.gui.section.CommentInfo
import flipboard.gui.section.CoreActionState
import flipboard.gui.section.CoreActionsBar
import flipboard.gui.section.FeedActionsViewModel
import flipboard.gui.section.ItemViewHolder
import flipboard.gui.section.NavTarget
import flipboard.gui.section.ShareInfo
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import kotlinx.coroutines.launch
import network.ApiResult
import util.flipboardActivity

/**
 * The action bar under a status card: like, comment, flip and share of the item the status
 * embeds. Without an embedded item the bar is hidden.
 */
internal class FooterHolder(
    private val view: View,
    private val actionHandler: SectionActions,
) {
    private val actionsBar: CoreActionsBar? = view.findViewById(R.id.package_item_status_footer)
    private var item: FeedItem? = null

    init {
        actionsBar?.onCoreActionClick = { actionType, isLongPress ->
            item?.let { feedItem ->
                val activity = view.flipboardActivity()
                val section = actionHandler.feedSection
                ViewModelProvider(activity)[FeedActionsViewModel::class.java].createActionClickHandler(
                    { ActionRequest(activity, section, "layout") },
                    { ItemViewHolder.FeedItemViewHolder(feedItem, view) },
                    { CommentInfo.Details(feedItem) },
                    { NavTarget.ItemNavTarget(feedItem, view) },
                    { ShareInfo.Item(feedItem) },
                )(actionType, isLongPress)
            }
        }
    }

    fun bind(embedded: BaseItem<FeedItem>?) {
        item = embedded?.payload
        view.isSelected = false
        actionsBar?.visibility = if (embedded == null) View.GONE else View.VISIBLE
        // The bar counts the item's likes on the server and is lit (the card selected, so a tap
        // unlikes) when the user's like is among them.
        val oid = item?.socialActivityId ?: return
        val graph = (view.context.applicationContext as? GeneratedComponentManagerHolder)?.generatedComponent() as? ApplicationGraph ?: return
        val shown = actionsBar?.coreActionStates
        view.flipboardActivity().lifecycleScope.launch {
            val likes = (graph.viewModelGraph().provideUploader().getLikes(listOf(oid)) as? ApiResult.Success)?.value?.items?.firstOrNull()?.commentary?.filterNotNull() ?: return@launch
            // A tap made while the likes loaded stands.
            if (item?.socialActivityId != oid || actionsBar?.coreActionStates != shown) return@launch
            view.isSelected = likes.any { it.authorId == FlipboardManager.instance.user.uid }
            actionsBar?.updateCoreActionStates(actionsBar.coreActionStates.copy(like = CoreActionState(likes.size, view.isSelected)))
        }
    }
}
