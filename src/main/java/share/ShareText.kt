package share

import app.feed.items.PostItem
import flipboard.model.FeedItem

/** The text a post is shared with: its title, when it has one, above its link. */
fun getShareText(item: PostItem<FeedItem>): String {
    val title = item.payload.title
    return if (title.isNullOrBlank()) item.sourceUrl else title + "\n" + item.sourceUrl
}
