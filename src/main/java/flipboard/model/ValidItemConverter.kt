/*
 * Converts raw FeedItem records into typed feed items, returning null for any record that lacks
 * the fields its type needs. toValidItem is the entry point: it dispatches on the type string
 * through toValidItemIgnoringAds, then wraps the result in a NativeAdItem when the record carries
 * an ad and the item is an AdCapableItem. Every branch builds a shared ItemCore with getValidCore,
 * so a missing id rejects the item whatever its type. getAuthor, getStyle and getPostItemCore
 * supply the other shared pieces. Group children, activity targets and inline videos recurse back
 * through toValidItem, and a referring status goes through toStatusItem.
 */
package flipboard.model

import app.ext.nullIfBlank
import app.ext.nullIfEmpty
import app.feed.LocationErrorReporter
import app.feed.items.ActivityItem
import app.feed.items.BaseHeaderItem as AdCapableItem
import app.feed.items.AlbumItem
import app.feed.items.AudioItem
import app.feed.items.AuthorCore
import app.feed.items.BaseItem
import app.feed.items.GroupItem
import app.feed.items.HostedVideoItem
import app.feed.items.ImageItem
import app.feed.items.ItemCore
import app.feed.items.NativeAdItem
import app.feed.items.PostItem
import app.feed.items.PostItemCore
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionCoverItem
import app.feed.items.SectionItem
import app.feed.items.SimplePostItem
import app.feed.items.StatusItem
import app.feed.items.UnknownItem
import app.feed.items.YoutubeVideoItem

import flipboard.service.FlipboardManager

/**
 * Used by getValidCore as the contentQuality when the record has none.
 */
const val CONTENT_QUALITY_DEFAULT  = "default"

/**
 * Name and username are copied as they are; the section link and image go through their validators
 * and stay null when the source field is null.
 */
fun FeedItem.getAuthor() = AuthorCore(
        authorDisplayName,
        authorSectionLink?.toValidSectionLink(),
        authorImage?.toValidImage(),
        authorUsername
)

/**
 * Reads the size render hint; a null anywhere in the customizer chain yields null.
 */
fun FeedItem.getDisplaySize() = customizer?.customizations?.itemRenderHints?.size

/**
 * Builds the shared post body and returns null only when the title is null or blank. Images are
 * the record's inlineImage followed by the images of inline items flagged isImage, each run
 * through toValidImage. For example, an inlineImage plus two inline image items gives up to three
 * previews, fewer if any fail validation. Inline video items are converted recursively, and only
 * those that come out as ProfileFeedItem are kept. With no inlineItems the video list is null
 * rather than empty.
 */
fun FeedItem.getPostItemCore(): PostItemCore<FeedItem>? {
    val images = inlineItems?.filter { it.isImage }?.mapNotNull { it.image } ?: listOf()
    val allImages = listOfNotNull(inlineImage) + images
    val imagePreviewItems = allImages.mapNotNull { it.toValidImage() }
    val title = title?.takeUnless { it.isBlank() } ?: return null
    val text = strippedExcerptText
    val originalLink = sourceAMPURL
    val videoItems = inlineItems?.filter { it.isVideo }?.mapNotNull { it.toValidItem() }?.filterIsInstance<ProfileFeedItem<FeedItem>>() 
    return PostItemCore(
            title = title,
            subtitle = text,
            description = originalLink,
            images = imagePreviewItems,
            items = videoItems
    )
}

fun FeedItem.getStyle() = customizer?.customizations?.itemRenderHints?.style

/**
 * Builds the ItemCore that every item type shares; a null id is the only reason it returns null.
 * The record itself becomes the payload, and itemIsReposted goes into sticky, which group children
 * receive as true.
 */
fun FeedItem.getValidCore(itemIsReposted: Boolean): ItemCore<FeedItem>? {
    val id = id ?: return  null
    val positionInFeed = positionInFeed
    // Only the first referring item counts, and only when it is a status. It is converted with the
    // same flag, and a status that fails conversion just leaves origin null.
    val referringItem = referredByItems?.firstOrNull()?.takeIf { it.isStatus }?.toStatusItem(itemIsReposted)
    val originalServiceLink = service
    // Zero or negative timestamps are treated as absent.
    val dateCreated = dateCreated?.takeIf { it > 0 }
    val contentQuality = contentQuality ?: CONTENT_QUALITY_DEFAULT
    val displaySize = getDisplaySize()?.toValidItemSize()
    val sourceDomain = sourceDomain
    val moreFromThisSource = moreStoriesSectionLink?.toValidSectionLink()
    val paywall = paywall
    // Arguments map to differently named fields, for example service goes into title and
    // sourceDomain into summary, so readers of ItemCore must follow this mapping.
    return ItemCore(
            id = id,
            position = positionInFeed,
            origin = referringItem,
            payload = this,
            sticky = itemIsReposted,
            title = originalServiceLink,
            timestamp = dateCreated,
            contentQuality = contentQuality,
            kind = displaySize,
            summary = sourceDomain,
            sectionLink = moreFromThisSource,


            premium = paywall
    )
}

/**
 * Returns null when the core cannot be built or the text is null or blank. Section links that fail
 * validation are dropped, and a null list becomes empty.
 */
fun FeedItem.toStatusItem(itemIsReposted: Boolean): StatusItem<FeedItem>? {
    val core = getValidCore(itemIsReposted) ?: return null
    val serviceLink = sourceURL

    val labels = text?.takeUnless { it.isBlank() } ?: return  null
    val tags = sectionLinks?.mapNotNull { it.toValidSectionLink() } ?: listOf()
    val author = getAuthor()
    val style = getStyle()

    return StatusItem(
            core = core,
            statusId = serviceLink,
            text = labels,
            sectionLinks = tags,
            author = author,
            attribution = style
    )
}

/**
 * The ad is read before conversion. An item is wrapped only when an ad is present and the
 * converted item is an AdCapableItem; an ad on any other type is dropped and the plain item is
 * returned. Null click tracking URLs become an empty list.
 */
fun FeedItem.toValidItem(itemIsReposted: Boolean = false): BaseItem<FeedItem>? {
    val ad = flintAd
    
    val item = toValidItemIgnoringAds(itemIsReposted)?: return null
    return if (ad != null && item is AdCapableItem) {
        NativeAdItem(item, ad, clickValue, clickTrackingUrls ?: listOf())
    } else {
        item
    }
}

/**
 * Each branch returns null when a field it requires is missing; a return null inside a branch
 * exits the whole function, not just the branch.
 */
private fun FeedItem.toValidItemIgnoringAds(itemIsReposted: Boolean = false): BaseItem<FeedItem>? {
    return when(type) {
        "group" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            val label = customizer?.customizations?.title ?: title
            // Children are converted through the public entry point with itemIsReposted true, so
            // each can be ad-wrapped and gets a sticky core. A group with no children, or whose
            // children all fail, is rejected.
            val subItems = items?.mapNotNull { it.toValidItem(itemIsReposted = true) }?.nullIfEmpty() ?: return null
            val sectionLink = detailSectionLink?.toValidSectionLink()
            // The numbered render hint is passed as expanded and defaults to false.
            val hideTitle = customizer?.customizations?.itemRenderHints?.numbered ?: false
            val description = customizer?.customizations?.text ?: description
            val style = getStyle()
            val preferredLayoutStyle = customizer?.customizations?.franchise?.preferredLayoutStyle
            val groupType = groupType

            GroupItem(
                    core,
                    title = label,
                    items = subItems,
                    sectionLink2 = sectionLink,
                    expanded = hideTitle,
                    subtitle = description,
                    footer = style,
                    caption = preferredLayoutStyle,
                    type2 = groupType
            )
        }
        "status" -> toStatusItem(itemIsReposted)
        "post" -> {
            // Records with similar items become a SimplePostItem, others a PostItem. Both need a
            // core, a source URL and a post core with a non-blank title.
            if (!similarItems.isNullOrEmpty()) {
                val core = getValidCore(itemIsReposted) ?: return null
                val socialOriginalSource = sourceURL ?: return null
                val author = getAuthor()
                val postItemCore = getPostItemCore() ?: return null

                SimplePostItem(
                        core = core,
                        author = author,
                        postItemCore = postItemCore,
                        sourceUrl = socialOriginalSource
                )
            } else {
                val core = getValidCore(itemIsReposted) ?: return null
                val socialOriginalSource = sourceURL ?: return null
                val author = getAuthor()
                val postItemCore = getPostItemCore() ?: return null

                PostItem(
                        core = core,
                        sourceUrl = socialOriginalSource,
                        author = author,
                        postItemCore = postItemCore
                )
            }
        }

        "sectionCover" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            // The section's remoteid and the record's title are required; the tile image is
            // optional.
            val sectionLink = section?.remoteid ?: return null
            val title = title ?: return null
            val image = section?.tileImage?.toValidImage()
            val attribution = imageAttribution?.nullIfBlank()
            val description = description
            val author = getAuthor()

            SectionCoverItem(
                    core = core,
                    sectionId = sectionLink,
                    title = title,
                    image = image,
                    imageAttribution = attribution,
                    description = description,
                    author = author
            )
        }
        "feed" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            // A missing source URL falls back to a fixed URL instead of rejecting the item.
            val url = sourceURL ?: "https://feed.example"
            val title = title ?: return null
            
            
            // Finds or creates a section through the shared section provider from this record's
            // remoteid, feedType, title, service and imageUrl. A null remoteid or a null result
            // rejects the item.
            val sectionLink = remoteid?.let { FlipboardManager.getInstance().getSectionProvider().findOrCreateSection(it, feedType, title, service, imageUrl, false)?.toValidSectionLink() } ?: return null
            val feedType = feedType
            val image = image?.toValidImage()
            val author = getAuthor()
            val isMagazine = isStoryboardSection
            // The section's follower count takes precedence over the record's own.
            val followers = section?.followers ?: followers

            SectionItem(
                    core = core,
                    sourceUrl = url,
                    title = title,
                    sectionLink = sectionLink,
                    imageAttribution = feedType,
                    image = image,
                    author = author,
                    highlighted = isMagazine,
                    index = followers
            )
        }
        "audio" -> {
            // Without an audio URL of its own, the first inline item supplies the audio
            val item = if(audioURL == null || audioURL?.isBlank() == true) this.inlineItems?.firstOrNull()?.takeIf { it.audioURL != null && it.audioURL?.isBlank() == false }?: return null else this

            // The audio source has already been chosen, so a record with no usable audio URL,
            // either on itself or on its first inline item, is rejected before the core is built.
            // Title and artist come from the chosen item, while postedBy, description and album
            // art come from this record.
            val core = getValidCore(itemIsReposted) ?: return null
            val author = getAuthor()
            val audioUrl = item.audioURL ?: return null
            val audioTitle = item.strippedTitle?.nullIfBlank()
            val audioArtist = item.artist?.nullIfBlank()
            val postedBy = postedBy?.nullIfBlank()
            val description = description?.nullIfBlank()
            val albumArtImage = albumArtImage?.toValidImage()
            AudioItem(
                    core = core,
                    author = author,
                    mediaUrl = audioUrl,
                    name = audioTitle,
                    subtitle = audioArtist,
                    summary = postedBy,
                    attribution = description,
                    image = albumArtImage
            )
        }
        "album" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            val author = getAuthor()
            val title = strippedTitle?.nullIfBlank() ?: return null
            val description = description?.nullIfBlank()
            // Images come from child items flagged isImage, and an album with no valid image is
            // rejected. For example, three image children where one fails toValidImage yield a
            // two-image album.
            val images = items?.filter { it.isImage }?.mapNotNull { it.image }?.mapNotNull { it.toValidImage() }?.nullIfEmpty() ?: return null
            val socialOriginalSource = sourceURL ?: return null
            AlbumItem(
                    core =  core,
                    author = author,
                    title = title,
                    description = description,
                    images = images,
                    sourceUrl = socialOriginalSource
            )
        }
        "activity" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            val author = getAuthor()
            // The target goes through the public entry point with the default flag, so it may be
            // ad-wrapped; a target that cannot be converted rejects the activity.
            val referredItem = refersTo?.toValidItem() ?: return null
            ActivityItem(
                    core = core,
                    author = author,
                    refersTo = referredItem
            )
        }
        "section" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            val url = sourceURL ?: "https://feed.example"
            val title = title ?: return null
            // Unlike the feed branch, the section link comes from detailSectionLink, and no
            // section is looked up or created.
            val sectionLink = detailSectionLink?.toValidSectionLink() ?: return null
            val type = section?.feedType
            val image = section?.tileImage?.toValidImage()
            val author = getAuthor()
            val isMagazine = isStoryboardSection
            val followers = section?.followers ?: followers

            SectionItem(
                    core = core,
                    sourceUrl = url,
                    title = title,
                    sectionLink = sectionLink,
                    imageAttribution = type,
                    image = image,
                    author = author,
                    highlighted = isMagazine,
                    index = followers
            )
        }
        "image" -> {
            val core = getValidCore(itemIsReposted) ?: return null
            val link = sourceURL ?: return null
            val image = availableImage?.toValidImage() ?: return null
            // The caption falls back in order: title, the primary item's plainText, the stripped
            // excerpt, then the first URL. If all are null, the caption is null.
            val hint = title ?: primaryItem.plainText ?: strippedExcerptText ?: urls?.firstOrNull()
            val author = getAuthor()
            val metrics = adMetricValues?.toValidAdMetrics()

            ImageItem(
                    core = core,
                    sourceUrl = link,
                    image = image,
                    caption = hint,
                    author = author,
                    metadata = metrics
            )
        }
        "video" -> { toVideoItem( itemIsReposted) }
        else -> {
            // Unrecognised types still produce an UnknownItem when a core and a source URL exist.
            // The type is reported through LocationErrorReporter without throwing. Records
            // rejected earlier for a missing core or URL are not reported.
            val core = getValidCore(itemIsReposted) ?: return null
            val link = sourceURL ?: return null
            val item: BaseItem<FeedItem> = UnknownItem(core, link)
            LocationErrorReporter.report(IllegalArgumentException("Trying to convert unknown item type: $type"))
            item
        }
    }
}

/**
 * Because the when is used as an expression without an else, a new Size constant breaks
 * compilation until it is mapped here.
 */
private fun CustomizationsRenderHints.Size.toValidItemSize(): BaseItem.ItemSize {
    return when (this) {
        CustomizationsRenderHints.Size.Small -> BaseItem.ItemSize.Small
        CustomizationsRenderHints.Size.Medium -> BaseItem.ItemSize.Medium
        CustomizationsRenderHints.Size.Large -> BaseItem.ItemSize.Large
    }
}

fun FeedItem.toVideoItem( itemIsReposted: Boolean): ProfileFeedItem<FeedItem>? {
    // Only an exact sourceDomain of youtube.com takes this branch; any other string, such as one
    // with a www prefix, goes to the hosted branch.
    if (sourceDomain == "youtube.com") {
        val core = getValidCore(itemIsReposted) ?: return null
        val title = title ?: return null
        val description = description
        val posterImage = posterImage?.toValidImage()
        // When service is youtube, the author comes from the primary item rather than from this
        // record.
        val author = if (service == "youtube") {
            primaryItem.getAuthor()
        } else {
            getAuthor()
        }
        val link = sourceURL ?: return null

        return YoutubeVideoItem(
                core = core,
                title = title,
                desc = description,
                posterImage = posterImage,
                author = author,
                youtubeLink = link
        )
    } else {
        val core = getValidCore(itemIsReposted) ?: return null
        val link = sourceURL ?: return null
        val title = title ?: return null
        val description = description
        val posterImage = posterImage?.toValidImage()
        val author = getAuthor()
        // Zero or negative durations are treated as unknown.
        val length = duration?.takeIf { it > 0 }
        val mimeType = mimeType
        // The playback URL prefers h264URL, then videoSiteURL, then falls back to sourceURL, which
        // the link step above already required.
        val url = h264URL ?: videoSiteURL ?: sourceURL ?: return null

        return HostedVideoItem(
                core = core,
                title = title,
                desc = description,
                posterImage = posterImage,
                author = author,
                videoLength = length,
                mimeType = mimeType,
                videoUrl = url,
                videoSource = link
        )
    }
}
