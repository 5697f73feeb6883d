/*
 * Reports the item as an intellectual-property infringement with the reason "infringe_ip", then
 * opens the configured trademark URL under a localized title; both steps carry usageTag.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.AppConfig
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import res.StringRes
import util.ActionResult
import util.FeedLinks

internal class TrademarkReportAction(
	private val item: FeedItem,
	private val section: Section,
	private val usageTag: String,
	private val filter: UsageEvent.Filter?,
	private val activity: FlipboardActivity,
) : (ActionResult) -> Unit {
	override fun invoke(it: ActionResult) {
		// The report is sent before the page opens, and the action result is not read.
		SectionMenuActions.reportInfringement(item, section, reportItem = true, "infringe_ip", pageUsageTag = usageTag, filter)
		val title = activity.getString(StringRes.trademarkTitle)
		val url = AppConfig.get().trademarkUrl
		FeedLinks.openUrl(activity, title, url, usageTag)
	}
}
