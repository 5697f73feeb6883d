/*
 * Adapts a status item into an intro entry that is never full width, copying its text and
 * section-link fields once.
 */
package app.feed.items2

import flipboard.model.FeedItem

class IntroItem(item: app.feed.items.StatusItem<FeedItem>) :
    BaseItem<app.feed.items.StatusItem<FeedItem>>(
        viewType = ViewType.ITEM_INTRO,
        item = item,
        fullWidth = false
    ) {
    val title = item.text
    val linkTitle = item.sectionLink?.title
    val linkUrl = item.sectionLink?.url
    val link = item.sectionLink
}
