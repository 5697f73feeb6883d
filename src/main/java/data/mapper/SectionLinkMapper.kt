/*
 * Converts a network SectionLink into a ValidSectionLink, returning null when the link has no
 * source URL. Other fields are copied across, with the type defaulted and the image validated
 * through ImageMapper.
 */
package data.mapper

import com.flipboard.data.models.ValidSectionLink
import com.flipboard.networking.flap.response.SectionLink

object SectionLinkMapper {
    fun toValidSectionLink(link: SectionLink): ValidSectionLink? {
        // The source URL becomes remoteId, so a link without one cannot be represented and is
        // rejected.
        val sourceUrl = link.sourceUrl ?: return null
        // A missing item type becomes "unknown", so type is never null.
        val itemType = link.itemType?: "unknown"
        val description = link.description
        val id = link.id
        val identifier = link.identifier
        // An image with no usable URL turns into a null image, but the link itself is kept.
        val image = link.image?.let { ImageMapper.toValidImage(it) }
        val imageAttribution = link.imageAttribution
        val title= link.title
        val excerpt = link.excerpt
        val contentService = link.contentService
        val isTrusted = link.isTrusted
        val customIconType = link.customIconType
        val linkUrls = link.linkUrls?.toList()

        return ValidSectionLink(
            remoteId = sourceUrl,
            type = itemType,
            description = description,
            userId = id,
            username = identifier,
            image = image,
            imageAttribution = imageAttribution,
            title = title,
            excerpt = excerpt,
            contentService = contentService,
            isTrusted = isTrusted,
            customIconType = customIconType,
            linkUrls = linkUrls,
            text = link.text,
            indices = link.indices,
            pinned = link.pinned,
            featured = link.featured
        )
    }
}
