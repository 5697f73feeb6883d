/*
 * Files an "offensive" report for the item through reportItemWithType, giving the same string for
 * both report fields along with the section, usage tag and filter; the action result is not read.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import util.ActionResult

internal class OffensiveReportAction(
	private val activity: FlipboardActivity,
	private val item: FeedItem,
	private val section: Section,
	private val usageTag: String,
	private val filter: UsageEvent.Filter?,
) : (ActionResult) -> Unit {
	override fun invoke(it: ActionResult) {
		SectionMenuActions.reportItemWithType(activity, item, section, usageTag, "offensive", "offensive", filter = filter)
	}
}
