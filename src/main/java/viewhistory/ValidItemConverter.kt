/*
 * Converts feed items to and from JSON strings for storage: toJson writes only the item's FeedItem
 * payload, and fromJson parses a FeedItem and wraps it again with toValidItem(false); either
 * throws ConversionException when the JSON helper returns null.
 */
package viewhistory

import errors.ConversionException
import flipboard.model.FeedItem
import flipboard.model.toValidItem
import app.feed.items.BaseItem
import json.JsonMapper
import json.JsonUtil

class ValidItemConverter {

    fun toJson(validItem: BaseItem<FeedItem>): String {
        return JsonUtil.toJson(validItem.payload)
            ?: throw ConversionException("Failed to convert valid item to JSON string")
    }

    fun fromJson(validItemStr: String): BaseItem<FeedItem> {
        return JsonMapper.fromJson(validItemStr, FeedItem::class.java)?.toValidItem(false)
            ?: throw ConversionException("Failed to parse valid item from database")
    }
}
