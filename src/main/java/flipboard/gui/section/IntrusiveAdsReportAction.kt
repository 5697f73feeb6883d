/*
 * Reports the item for intrusive ads through reportItemWithReason, passing "intrusiveads" and
 * "intrusive_ad" with reportItem set to false, along with the section, usage tag and filter; the
 * action result is ignored.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import util.ActionResult

internal class IntrusiveAdsReportAction(
	private val activity: FlipboardActivity,
	private val item: FeedItem,
	private val section: Section,
	private val usageTag: String,
	private val filter: UsageEvent.Filter?,
) : (ActionResult) -> Unit {
	override fun invoke(it: ActionResult) {
		SectionMenuActions.reportItemWithReason(activity, item, section, usageTag, "intrusiveads", "intrusive_ad", reportItem = false, filter)
	}
}
