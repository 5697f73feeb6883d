/*
 * A view-history record wrapping a validated feed item, along with the title, publisher, domain,
 * type and view time in epoch seconds. Equality and hashing cover all seven fields, and
 * diffCallback uses instance identity for item identity and that equality for content.
 * fromFeedItem builds a record only for post, section and profile items.
 */
package viewhistory

import androidx.recyclerview.widget.DiffUtil
import app.feed.items.BaseItem
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionItem
import flipboard.model.FeedItem
import flipboard.model.toValidItem

class ViewHistoryEntity(
    val entityId: String,
    val timeViewedSeconds: Long,
    val validItem: BaseItem<FeedItem>,
    val title: String?,
    val publisherName: String?,
    val domainName: String?,
    val type: String,
) {
    /**
     * Two entities are equal only when every field matches, including the view time.
     */
    override fun equals(other: Any?): Boolean = when {
        this === other -> true
        other !is ViewHistoryEntity -> false
        entityId != other.entityId -> false
        timeViewedSeconds != other.timeViewedSeconds -> false
        validItem != other.validItem -> false
        title != other.title -> false
        publisherName != other.publisherName -> false
        domainName != other.domainName -> false
        type != other.type -> false
        else -> true
    }

    /**
     * Uses the usual 31-multiplier hash over the same fields as equals, with a null string
     * counting as 0.
     */
    override fun hashCode(): Int {
        var result = entityId.hashCode()
        result = 31 * result + timeViewedSeconds.hashCode()
        result = 31 * result + validItem.hashCode()
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (publisherName?.hashCode() ?: 0)
        result = 31 * result + (domainName?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        return result
    }

    override fun toString() = "ViewHistoryEntity(id=$entityId, timeViewedSeconds=$timeViewedSeconds, validItem=$validItem, title=$title, publisherName=$publisherName, domainName=$domainName, type=$type)"

    companion object {
        /**
         * Returns null if the item fails validation or is not a post, section or profile item. The
         * view time is the current time truncated to whole seconds.
         */
        fun fromFeedItem(item: FeedItem) = item.toValidItem(false)?.let { baseItem ->
            (baseItem as? PostItem<*> ?: baseItem as? SectionItem<*> ?: baseItem as? ProfileFeedItem<*>)?.let {
                ViewHistoryEntity(
                    baseItem.layout,
                    System.currentTimeMillis() / 1000,
                    baseItem,
                    ViewHistoryHelper.getItemTitle(baseItem),
                    ViewHistoryHelper.getPublisherName(baseItem),
                    baseItem.coverUrl,
                    baseItem.type
                )
            }
        }

        val diffCallback = object : DiffUtil.ItemCallback<ViewHistoryEntity>() {
            // Identity comparison treats any newly built instance as a different item, even when
            // its fields are equal.
            override fun areItemsTheSame(oldItem: ViewHistoryEntity, newItem: ViewHistoryEntity) = oldItem === newItem

            override fun areContentsTheSame(oldItem: ViewHistoryEntity, newItem: ViewHistoryEntity) = oldItem == newItem
        }
    }
}
