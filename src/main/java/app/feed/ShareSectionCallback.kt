/*
 * Callback that turns a section into a feed item and opens it. The second string of the pair
 * becomes the section link's source URL, and the item is opened from the activity's root view with
 * the given source tag and position.
 */
package app.feed

import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.utils.ConversionHelper
import flipboard.service.Section

internal class ShareSectionCallback(
    private val section: Section,
    private val activity: FlipboardActivity,
    private val sourceTag: String,
    private val position: Int
) : (Pair<String, String>) -> Unit {
    /**
     * The first element of the pair is never read.
     */
    override fun invoke(pair: Pair<String, String>) {
        val message = pair.second
        val sectionLink: FeedSectionLink = ConversionHelper.sectionToFeedSectionLink(section, section.linkType())
        sectionLink.sourceURL = message
        val feedItem = FeedItem(sectionLink)
        SocialHelper.openItemFromView(activity, activity.rootView,
            section, feedItem, sourceTag, null, position = position)
    }
}
