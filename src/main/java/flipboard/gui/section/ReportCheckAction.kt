/*
 * Opens the report check for the item by handing the activity, item, section, usage tag and filter
 * to showReportCheck; the action result is ignored.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import util.ActionResult

internal class ReportCheckAction(
	private val activity: FlipboardActivity,
	private val item: FeedItem,
	private val section: Section,
	private val usageTag: String,
	private val filter: UsageEvent.Filter?,
) : (ActionResult) -> Unit {
	override fun invoke(it: ActionResult) {
		SectionMenuActions.showReportCheck(activity, item, section, usageTag, filter)
	}
}
