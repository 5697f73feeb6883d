/*
 * Opens the options menu for a feed item when an action row is invoked, passing the stored
 * activity, item, section, navigation origin and action list; the row's view holder is not used.
 */
package flipboard.gui.section

import flipboard.activities.BaseActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import util.ActionItemViewHolder

private class SectionItemLoadHandler(
    private val activity: BaseActivity,
    private val item: FeedItem,
    private val section: Section,
    private val navFrom: String,
    private val items: List<ItemMenuHelper.ActionItem>,
) : (ActionItemViewHolder) -> Unit {

    override fun invoke(it: ActionItemViewHolder) = runItemLoad(it)

    fun runItemLoad(it: ActionItemViewHolder) =
        ItemMenuHelper.showItemOptions(activity, item, section, navFrom, items)
}
