/*
 * Returns true only after every rejection test passes, reading the ratio tolerance from
 * ConfigRepository on each call.
 */
package app.feed

import app.feed.items.BaseItem
import com.flipboard.data.models.ValidImage
import flipboard.model.FeedItem
import flipboard.service.ConfigRepository
import kotlin.math.abs

/**
 * Full-bleed image eligibility check. Excludes NSFW items
 * and applies resolution-based filtering against the device window size.
 */
object FullBleedImageCheck {

    fun isFullBleedEligible(
        item: BaseItem<FeedItem>,
        image: ValidImage?,
        windowWidth: Int,
        windowHeight: Int,
    ): Boolean {
        val feedItem = item.payload
        if (feedItem.nsfw > 0) return false
        if (image == null) return false
        if (!image.isValid) return false
        // For a 1080x1920 window the image must be at least 432 wide and 768 tall, and its aspect
        // ratio within the configured difference of 0.5625; a NaN difference also fails.
        if (
            2.5f * image.width < windowWidth ||
            2.5f * image.height < windowHeight ||
            !(abs(image.aspectRatio - windowWidth.toFloat() / windowHeight) < ConfigRepository
                .getConfig()
                .imageMaxFullBleedRatioDifference)
        ) {
            return false
        }
        return true
    }
}
