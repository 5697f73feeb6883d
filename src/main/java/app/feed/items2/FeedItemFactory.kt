/*
 * Maps a feed item to the view model that lays it out, or returns null when no view model fits. An
 * activity item is first swapped for the item it refers to. Group items and section covers are
 * then matched by their own rules, and everything else goes through a chain of type checks in a
 * fixed order, so a non-stream item that carries a status is drawn as a status before its own type
 * is considered. Passing a group marks the item as sitting inside a stream, which changes status
 * handling and is forwarded to the view models; unmatched items are reported and yield null.
 */
package app.feed.items2

import app.feed.LocationErrorReporter as ErrorReporter
import app.feed.items.ActivityItem
import app.feed.items.AlbumItem
import app.feed.items.AudioItem
import app.feed.items.BaseItem
import app.feed.items.BaseItem.ItemSize
import app.feed.items.GroupItem
import app.feed.items.ImageItem
import app.feed.items.PostItem
import app.feed.items.ProfileFeedItem
import app.feed.items.SectionCoverItem
import app.feed.items.SectionItem
import app.feed.items.StatusItem
import app.feed.items2.StatusItem as StatusItemViewModel
import flipboard.model.FeedItem
import flipboard.model.NglFeedConfig
import flipboard.service.FlipboardManager
import flipboard.service.Section

object FeedItemFactory {
    fun createItem(
        size: ItemSize,
        validItem: BaseItem<FeedItem>,
        section: Section,
        parentSection: Section? = null,
        config: NglFeedConfig? = null,
        width: Int = 0,
        height: Int = 0,
        group: GroupItem<FeedItem>? = null,
        index: Int? = null,
        enableTapForMore: Boolean = true
    ): ItemLayoutConfig? {
        // All later checks, including the status lookup on the next lines, run on the referenced
        // item rather than on the activity wrapper.
        val item = if (validItem is ActivityItem) validItem.refersTo else validItem
        val isStream = group != null
        val status = item.status

        when (item) {
            /* Groups! */
            is GroupItem<*> -> {
                // Discovery modules are drawn as a row of tiles.
                if (item.payload.isDiscoMod) return DiscoveryModuleItem(item as GroupItem<FeedItem>)
                // A franchise the user may opt out of is drawn as its header card.
                if (item.payload.optOutSectionLink != null) return FranchiseHeaderItem(item as GroupItem<FeedItem>)
                // Storyboards are drawn as a carousel of pages.
                if (item.payload.isStoryBoard) return StoryBoardItem(item as GroupItem<FeedItem>)
                // A recommendation group keeps only the sections the user does not follow, so
                // three sections with one followed give two tiles. If none remain, or type2 is
                // neither known value, the group returns null and never reaches the generic checks
                // below.
                if (item.recommended) {
                    val sections = item.items
                        .filterIsInstance<SectionItem<FeedItem>>()
                        .filterNot {
                            // A section that findSection cannot find counts as not followed and is
                            // kept.
                            FlipboardManager.instance.sectionManager
                                .findSection(it.sectionPageLink.sectionId)
                                ?.isFollowing == true
                        }
                        .map { SectionItemViewModel(it, false) }

                    if (sections.isNotEmpty()) {
                        when (item.type2) {
                            "recommendedTopics" -> {
                                return RecommendedTopicsViewModel(item, sections)
                            }

                            "recommendedMagazines" -> {
                                return RecommendedMagazinesViewModel(item, sections)
                            }
                        }
                    }
                    return null
                }
            }

            /* Cover images! */
            is SectionCoverItem -> {
                // The branches are tried in order, so a topic section owned by the user still gets
                // the owner's cover.
                return when {
                    section.isOwnedBy(FlipboardManager.instance.user) -> {
                        SectionCoverViewModel(item)
                    }
                    !section.isTopic && config == null -> {
                        SectionHeaderViewModel(item, enableTapForMore)
                    }
                    else -> {
                        // The wide style needs both a topic section and an available network.
                        val wide = section.isTopic &&
                                FlipboardManager.instance.networkManager.isNetworkAvailable()
                        // A top-level section gets the full title header, while a nested one gets
                        // the condensed header.
                        if (parentSection == null) {
                            SectionTitleHeaderItem(
                                item,
                                wide,
                                config != null && config.hideHeaderBrackets
                            )
                        } else {
                            CondensedHeaderItem(item, wide)
                        }
                    }
                }
            }
            else -> {}
        }

        /* Status items! */
        if (status != null && !isStream) {
            // Because this branch runs only outside streams, isStream is always false when it is
            // passed here.
            return StatusItemViewModel(status, item, size, index, isStream)
        }

        /* Section items! */
        if (item is SectionItem) {
            // Highlighting is honoured only for sizes other than Small and Medium, so a
            // highlighted section at Small still uses the plain layout.
            return if (item.highlighted && size != ItemSize.Small && size != ItemSize.Medium) {
                HighlightedSectionItemViewModel(item, isStream)
            } else {
                SectionItemViewModel(item, isStream)
            }
        }

        /* Feed status items! */
        if (item is StatusItem) {
            // The item's own attribution wins, and the group footer is used only when that is
            // null.
            val attribution: String? = item.attribution ?: group?.footer
            return if (attribution == "intro") {
                IntroItem(item)
            } else {
                StatusItemViewModel(item, null, size, index, isStream)
            }
        }

        /* Images! */
        if (item is ImageItem) {
            return ImageItemViewModel(item, size, isStream, width, height)
        }

        if (item is ProfileFeedItem) {
            return ProfileFeedViewModel(item, size, isStream)
        }

        /* Generic items! */
        if (item is AudioItem || item is AlbumItem || item is PostItem) {
            // A missing index is passed as 0.
            return FeedItemViewModel(item, size, width, false, index ?: 0, 1)
        }

        // This is reached by any item that no branch matched, including group items that met none
        // of the group rules.
        ErrorReporter.report(
            IllegalArgumentException("Couldn't create package item for item of type " + item.javaClass)
        )
        return null
    }
}
