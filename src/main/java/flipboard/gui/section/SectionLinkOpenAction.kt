/*
 * Builds a handler from the chosen section link with SectionLinkHandler.fromLink and navigates to
 * it in the activity under usageTag.
 */
package flipboard.gui.section

import com.flipboard.data.models.ValidSectionLink
import flipboard.activities.FlipboardActivity

private class SectionLinkOpenAction(
	private val activity: FlipboardActivity,
	private val usageTag: String,
) : (ValidSectionLink) -> Unit {
	override fun invoke(it: ValidSectionLink) {
		val link = SectionLinkHandler.fromLink(it)
		link.navigate(activity, usageTag)
	}
}
