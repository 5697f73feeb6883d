package app.feed.items2

import app.feed.items.GroupItem
import flipboard.model.FeedItem

/**
 * A group of recommended sections the user does not follow yet, under the group's title. The two
 * kinds differ only in what they recommend.
 */
sealed class RecommendedSectionsViewModel(
    val group: GroupItem<*>,
    val sections: List<SectionItemViewModel>,
) : ItemLayoutConfig(ViewType.RECOMMENDED_SECTIONS, true, false, false), PlainCard {
    override val cardTitle: CharSequence? get() = group.title
    override val cardSubtitle: CharSequence? get() = sections.joinToString(", ") { it.cardTitle }
    override val openTarget: app.feed.items.BaseItem<FeedItem>? get() = null
}

class RecommendedTopicsViewModel(group: GroupItem<*>, sections: List<SectionItemViewModel>) :
    RecommendedSectionsViewModel(group, sections)

class RecommendedMagazinesViewModel(group: GroupItem<*>, sections: List<SectionItemViewModel>) :
    RecommendedSectionsViewModel(group, sections)
