package app.search

import app.feed.items.PostItem
import flipboard.model.FeedItem
import flipboard.model.SearchResultItem
import flipboard.service.Section

/**
 * One row of a search result list; [viewType] picks its view in SearchResultAdapter.
 */
abstract class ResultRow(val viewType: Int) {
    companion object {
        const val TYPE_RESULT = 0
        const val TYPE_HEADER = 1
        const val TYPE_MORE = 2
        const val TYPE_CATEGORY_MORE = 3
        const val TYPE_SECTION_ARTICLE = 4
        const val TYPE_EMPTY = 5
        const val TYPE_LOADING = 6
        const val TYPE_TITLE = 7
    }
}

/** A category or subcategory title. */
class HeaderRow(val title: String?, val noLeftPadding: Boolean) : ResultRow(TYPE_HEADER)

/**
 * Loads more of [category] in place: the next page for [moreResult], or, for a social row
 * ([isSocial]), the hidden results of the subcategory named by [moreResult].
 */
class MoreRow(category: String?, val title: String?, moreResult: String?, val isSocial: Boolean = false, val service: String? = null) : ResultRow(TYPE_MORE) {
    val category: String = category.orEmpty()
    val moreResult: String = moreResult.orEmpty()
}

/** Switches to the tab of [category]. */
class CategoryMoreRow(val category: String?, val title: String?) : ResultRow(TYPE_CATEGORY_MORE)

open class ItemRow(val item: SearchResultItem) : ResultRow(TYPE_RESULT)
class TopicRow(item: SearchResultItem) : ItemRow(item)
class MagazineRow(item: SearchResultItem) : ItemRow(item)
class ArticleRow(item: SearchResultItem) : ItemRow(item)

/** A story of the story tab's section. */
class SectionArticleRow(val section: Section, val post: PostItem<FeedItem>) : ResultRow(TYPE_SECTION_ARTICLE)

class EmptyRow : ResultRow(TYPE_EMPTY)
class LoadingRow : ResultRow(TYPE_LOADING)
class LoadMoreRow : ResultRow(TYPE_LOADING)
