/*
 * Allows saving an item's image only when both save flags permit it and its source host is not on
 * the configured blacklist.
 */
package app.feed

import flipboard.model.FeedItem
import flipboard.service.ConfigRepository
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.Locale

fun FeedItem.isImageSaveAllowed(): Boolean {
    val image = availableImage
    val canSave = canSaveImage && image != null && image.canSaveImage
    val source = sourceURL ?: return false
    // A source URL that does not parse skips the blacklist check.
    val host = source.toHttpUrlOrNull()?.host?.lowercase(Locale.getDefault()) ?: return canSave
    return ConfigRepository.getConfig().photoSaveDomainBlacklist
        .all { host.removePrefix("www.") != it.lowercase(Locale.getDefault()).removePrefix("www.") } && canSave
}
