package app.commentary

import flipboard.model.FeedItem
import flipboard.model.toValidSectionLink
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * The comment sheet's view of a feed item shown in [section]: ids, the header (author, title or
 * status text with its mention links) and the section to report to. Null when the item has no
 * social activity to hold comments.
 */
fun FeedItem.toCommentItem(section: Section, navFrom: String, filter: UsageEvent.Filter?): CommentItem? {
    val socialId = socialActivityId ?: return null
    return CommentItem(
        allowCommenting = true,
        itemId = id ?: socialId,
        socialId = socialId,
        service = service ?: "flipboard",
        contextItem = ContextItem(
            id = id,
            avatarUrl = authorImage?.getSmallestAvailableUrl(),
            displayName = authorDisplayName,
            subtitle = if (isStatus) null else title,
            text = if (isStatus) plainText else null,
            mentions = sectionLinks?.mapNotNull { it.toValidSectionLink() },
            isStatus = isStatus,
        ),
        flipAttribution = null,
        sectionIdToReportWhenFlagged = section.remoteId,
        sectionRemoteId = section.remoteId,
        sectionTitle = section.title,
        isMagazine = section.isMagazine,
        itemSectionGatewayId = null,
        navFrom = navFrom,
        filter = filter,
    )
}
